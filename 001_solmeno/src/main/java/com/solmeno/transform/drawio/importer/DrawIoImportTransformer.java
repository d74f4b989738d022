/*
 * Reads a draw.io document into a Diagram in three passes. First it parses the document and
 * unwraps the graph model. Then it sorts every mxCell into vertices and edges while indexing cells
 * by id. Last it feeds shapes and then lines into a DiagramBuilder, so every edge's source and
 * target already exist. A vertex's page position is its own geometry plus that of each vertex
 * ancestor, found through the id index.
 */
package com.solmeno.transform.drawio.importer;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.diagram.graphic.LineStyle;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.importer.DiagramBuilder;
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.importer.ImportTransformer;
import com.solmeno.transform.util.mime.MimeType;
import com.solmeno.transform.warnings.types.ImportValueUnsupportedWarning;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Imports a draw.io file: an mxfile, whose first diagram holds its graph model as XML or
 * compressed (base64 of raw deflated, URL-encoded XML), or a bare mxGraphModel. Vertices become
 * rectangles, ellipses or diamonds with their label, fill and stroke colours; edges become lines
 * bound to their source and target.
 */
public class DrawIoImportTransformer implements ImportTransformer {

	/**
	 * The style value that turns a fill or a stroke off.
	 */
	private static final String NONE = "none";

	@Override
	public MimeType getMimeType() {
		return MimeType.APPLICATION_DRAWIO;
	}

	@Override
	public Diagram importDiagram(InputStream stream, TransformerOptions options) throws ImportException {
		Element model = getGraphModel(parse(new InputSource(stream)));
		Map<String, Element> cells = new HashMap<String, Element>();
		List<Element> vertices = new ArrayList<Element>();
		List<Element> edges = new ArrayList<Element>();
		NodeList list = model.getElementsByTagName("mxCell");
		for (int i = 0; i < list.getLength(); i++) {
			Element cell = (Element) list.item(i);
			// Keyed by the id that getHolder finds, the same ids that parent, source and target
			// refer to; a repeated id keeps the last cell.
			cells.put(getHolder(cell).getAttribute("id"), cell);
			Element geometry = getGeometry(cell);
			// Vertices with relative geometry, and cells flagged as neither vertex nor edge, are
			// not imported.
			if ("1".equals(cell.getAttribute("vertex")) && geometry != null && !"1".equals(geometry.getAttribute("relative"))) {
				vertices.add(cell);
			}
			else if ("1".equals(cell.getAttribute("edge"))) {
				edges.add(cell);
			}
		}

		// edges may come before the vertices they join, so all shapes are added first
		DiagramBuilder builder = new DiagramBuilder(options);
		for (Element cell : vertices) {
			Map<String, String> style = parseStyle(cell.getAttribute("style"));
			Element geometry = getGeometry(cell);
			// Geometry x and y are relative to the parent, so a child at (10,5) inside a vertex at
			// (100,200) lands at (110,205).
			double[] offset = getOffset(cells, cell.getAttribute("parent"));
			ShapeGraphic shape = builder.addShape(getHolder(cell).getAttribute("id"), getShapeName(style),
					offset[0] + getNumber(geometry, "x"), offset[1] + getNumber(geometry, "y"),
					getNumber(geometry, "width"), getNumber(geometry, "height"), getLabel(cell, style));
			// A fill of none makes the shape fully transparent; with no fillColor key the
			// builder's default fill stays.
			if (NONE.equals(style.get("fillColor"))) {
				shape.getStyle().setOpacity(new UnitValue(0.0, Unit.ratio));
			}
			else if (style.containsKey("fillColor")) {
				// The current colour is passed as the fallback, so an unreadable value leaves the
				// shape as it was built.
				shape.getStyle().setForegroundColor(getColor(style, "fillColor", shape.getStyle().getForegroundColor(), options));
			}
			// A stroke of none hides the outline through its pattern.
			if (NONE.equals(style.get("strokeColor"))) {
				shape.getStyle().getLineStyle().setPattern(LineStyle.Pattern.none);
			}
			else if (style.containsKey("strokeColor")) {
				shape.getStyle().getLineStyle().setColor(getColor(style, "strokeColor", shape.getStyle().getLineStyle().getColor(), options));
			}
		}
		for (Element cell : edges) {
			// Source and target are cell ids, read as empty strings when absent; an edge's style
			// is parsed only for the html flag of its label.
			builder.addLine(cell.getAttribute("source"), cell.getAttribute("target"), getLabel(cell, parseStyle(cell.getAttribute("style"))));
		}
		return builder.getDiagram();
	}

	/**
	 * The graph model of the document: the root itself, or that of the mxfile's first diagram.
	 */
	private static Element getGraphModel(Document document) throws ImportException {
		Element root = document.getDocumentElement();
		if ("mxGraphModel".equals(root.getNodeName())) {
			return root;
		}
		if (!"mxfile".equals(root.getNodeName())) {
			throw new ImportException("Not a draw.io file: the root is " + root.getNodeName());
		}
		// Only the first diagram element is read; any further ones are ignored.
		Element diagram = getChild(root, "diagram");
		if (diagram == null) {
			throw new ImportException("The draw.io file holds no diagram");
		}
		Element model = getChild(diagram, "mxGraphModel");
		if (model != null) {
			return model;
		}
		// Otherwise the diagram's text is the compressed model, which is inflated and parsed as a
		// new document; the recursive call accepts a bare model or another mxfile.
		String xml = inflate(diagram.getTextContent());
		return getGraphModel(parse(new InputSource(new StringReader(xml))));
	}

	/**
	 * The XML of a compressed diagram: base64, raw deflate, then URL encoding undone.
	 */
	private static String inflate(String text) throws ImportException {
		try {
			// The MIME decoder skips line breaks and other characters outside the base64 alphabet;
			// bad padding throws IllegalArgumentException, which is caught below.
			byte[] data = Base64.getMimeDecoder().decode(text.trim());
			// Inflater(true) reads raw deflate data with no zlib header or trailer.
			try (InputStream input = new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(true))) {
				// The bytes are read as UTF-8 before the percent escapes are undone, and
				// URLDecoder also turns '+' into a space.
				return URLDecoder.decode(new String(input.readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			}
		}
		catch (IllegalArgumentException | IOException e) {
			throw new ImportException("The compressed draw.io diagram could not be read", e);
		}
	}

	private static Document parse(InputSource source) throws ImportException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature any document that has a DOCTYPE fails to parse and becomes an
			// ImportException; if the parser does not support the feature, it throws
			// ParserConfigurationException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The factory is not namespace-aware, so the element names below are matched as
			// written, prefix included.
			return factory.newDocumentBuilder().parse(source);
		}
		catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ImportException("The draw.io file is not well-formed XML", e);
		}
	}

	private static Element getChild(Element parent, String name) {
		// Searches only direct element children, skipping text and comments; the first match wins.
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	private static Element getGeometry(Element cell) {
		return getChild(cell, "mxGeometry");
	}

	/**
	 * The page position of a parent: a vertex's geometry is relative to a parent vertex.
	 */
	private static double[] getOffset(Map<String, Element> cells, String parentId) throws ImportException {
		// An unknown parent id, or a parent that is not a vertex with geometry, adds nothing and
		// ends the recursion.
		Element parent = cells.get(parentId);
		if (parent == null || !"1".equals(parent.getAttribute("vertex")) || getGeometry(parent) == null) {
			return new double[2];
		}
		double[] offset = getOffset(cells, parent.getAttribute("parent"));
		offset[0] += getNumber(getGeometry(parent), "x");
		offset[1] += getNumber(getGeometry(parent), "y");
		return offset;
	}

	private static double getNumber(Element element, String name) throws ImportException {
		String value = element.getAttribute(name);
		try {
			// A missing or empty attribute counts as 0, so a geometry without x or y sits at its
			// parent's origin.
			return value.isEmpty() ? 0.0 : Double.parseDouble(value);
		}
		catch (NumberFormatException e) {
			throw new ImportException("Not a number: " + name + "=" + value, e);
		}
	}

	/**
	 * The style's key=value pairs; a leading word without a value names the shape.
	 */
	private static Map<String, String> parseStyle(String style) {
		Map<String, String> values = new HashMap<String, String>();
		// For example, "ellipse;fillColor=#ffffff;html=1" gives shape=ellipse, fillColor=#ffffff
		// and html=1.
		for (String entry : style.split(";")) {
			int separator = entry.indexOf('=');
			// The test separator > 0 also passes over entries that begin with '='; a value keeps
			// any further '=' characters.
			if (separator > 0) {
				values.put(entry.substring(0, separator).trim(), entry.substring(separator + 1).trim());
			}
			else if (!entry.trim().isEmpty() && !values.containsKey("shape")) {
				values.put("shape", entry.trim());
			}
		}
		return values;
	}

	private static String getShapeName(Map<String, String> style) {
		String shape = style.get("shape");
		// Any other or missing shape name falls back to a rectangle.
		if ("ellipse".equals(shape)) {
			return DiagramBuilder.ELLIPSE;
		}
		if ("rhombus".equals(shape)) {
			return DiagramBuilder.DIAMOND;
		}
		return DiagramBuilder.RECTANGLE;
	}

	/**
	 * The element holding a cell's id and label: the UserObject or object that wraps a cell with a
	 * link, a tooltip or custom properties (its label under "label"), else the cell itself.
	 */
	private static Element getHolder(Element cell) {
		String name = cell.getParentNode().getNodeName();
		return "UserObject".equals(name) || "object".equals(name) ? (Element) cell.getParentNode() : cell;
	}

	private static String getLabel(Element cell, Map<String, String> style) {
		Element holder = getHolder(cell);
		// A plain cell's label is its value attribute, and a wrapped cell's label is its wrapper's
		// label attribute; either is empty when absent.
		String value = holder.getAttribute(holder == cell ? "value" : "label");
		// With html=1 the label is markup and is reduced to plain text; otherwise it is used as
		// written.
		return "1".equals(style.get("html")) ? DiagramBuilder.plainText(value) : value;
	}

	/**
	 * The colour of a style key; a value that is no #RRGGBB colour keeps the default, with a warning.
	 */
	private static Color getColor(Map<String, String> style, String key, Color defaultColor, TransformerOptions options) {
		String value = style.get(key);
		// Only six-digit hex values pass, so a short form such as #fff, a colour name or a value
		// with alpha falls back to the default.
		if (value.matches("#[0-9a-fA-F]{6}")) {
			return Color.decode(value);
		}
		// The warning goes to the options' handler and the import goes on.
		options.getWarningHandler().warn(new ImportValueUnsupportedWarning("colour", key, value, "draw.io import"));
		return defaultColor;
	}
}
