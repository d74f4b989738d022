/*
 * Builds a Diagram step by step. addShape creates a library shape node, gives it the next numeric
 * id and files it in a map under the format's string id. addLine looks both of its ends up in that
 * map, so every shape must be added before any line that names it. Every created node, text
 * children included, takes the next draw order. Every shape widens the page box that getDiagram
 * turns into the canvas size, so getDiagram belongs after the last add. Failures to bind a line
 * become warnings, and a missing mapping graphic becomes an ImportException.
 */
package com.solmeno.transform.importer;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.diagram.graphic.TextBlock;
import com.solmeno.transform.diagram.graphic.TextBlockStyle;
import com.solmeno.transform.diagram.graphic.TextGraphic;
import com.solmeno.transform.diagram.graphic.TextParagraph;
import com.solmeno.transform.diagram.graphic.TextParagraphStyle;
import com.solmeno.transform.diagram.library.PathNotFoundException;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.mapping.MappingManager;
import com.solmeno.transform.tools.Connection;
import com.solmeno.transform.tools.InvalidConnectionException;
import com.solmeno.transform.tools.NodeUtil;
import com.solmeno.transform.warnings.WarningHandler;
import com.solmeno.transform.warnings.types.ActionFailedWarning;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the diagram of an importer whose format names its shapes by string ids (draw.io,
 * Lucidchart, Mermaid): library shapes with a text child, and lines bound to two shapes. Lengths
 * are pixels from the top left corner of the page; a shape turns about its centre.
 */
public class DiagramBuilder {

	/** Mapping names of the shapes. */
	public static final String RECTANGLE = "Rectangle";
	public static final String ELLIPSE = "Ellipse";
	public static final String DIAMOND = "Diamond";

	private static final String LINE = "Dynamic connector";
	private static final String TEXT = "Text Only";

	private final Diagram diagram = new Diagram();
	private final MappingManager mappingManager = new MappingManager();
	private final WarningHandler warnings;
	/**
	 * Keyed by the format's own id. A duplicate id replaces the earlier entry, so later lines bind
	 * to the last shape added under it, while the earlier shape stays in the diagram.
	 */
	private final Map<String, GraphicNode> shapes = new HashMap<String, GraphicNode>();
	private final BoundingBox page = new BoundingBox();
	/**
	 * Numeric ids start at 1 and are shared by shapes and lines; text children take none.
	 */
	private int nextId = 1;
	/**
	 * Draw order in creation order: a shape's or line's text child comes right after its owner.
	 */
	private int order;

	public DiagramBuilder(TransformerOptions options) {
		warnings = options.getWarningHandler();
	}

	/**
	 * Adds a shape of the mapping name with its top left corner at (x, y), and its text if it has
	 * any. Lines name it by the id.
	 */
	public ShapeGraphic addShape(String id, String name, double x, double y, double width, double height, String text) throws ImportException {
		GraphicNode node = createNode(name);
		node.setId(nextId++);
		// The position is the shape's centre, and the origin offset points back to its top left
		// corner, so the box runs from zero to the size. For example, x 10, y 20, width 100,
		// height 40 gives position (60, 40), offset (-50, -20) and box (0, 0) to (100, 40).
		node.getTransform().setPosition(new Point(x + width / 2, y + height / 2, Unit.pixel));
		node.getTransform().setOriginOffset(new Point(-width / 2, -height / 2, Unit.pixel));
		node.getBoundingBox().fit(new Point[] { new Point(0, 0, Unit.pixel), new Point(width, height, Unit.pixel) });
		node.getGraphic().getProperties().setBoundingBox(new BoundingBox(node.getBoundingBox()));
		diagram.getNodes().add(node);
		addText(node, text);
		shapes.put(id, node);
		// The page grows to the shape's bottom right corner, which is (110, 60) in the example
		// above.
		page.grow(new Point(x + width, y + height, Unit.pixel));
		return (ShapeGraphic) node.getGraphic();
	}

	/**
	 * Adds a line from the centre of one shape to the centre of another, bound to both, with its
	 * text if it has any. A line whose end names no shape is left out with a warning, and gives null.
	 */
	public LineGraphic addLine(String sourceId, String targetId, String text) throws ImportException {
		GraphicNode source = shapes.get(sourceId);
		GraphicNode target = shapes.get(targetId);
		// An unknown end warns and returns before createNode, so no id or order number is used up
		// and nothing is added.
		if (source == null || target == null) {
			String id = source == null ? sourceId : targetId;
			warnings.warn(new ActionFailedWarning(new InvalidConnectionException("No shape has the id " + id + " to bind a line to", null)));
			return null;
		}
		GraphicNode node = createNode(LINE);
		node.setId(nextId++);
		LineGraphic line = (LineGraphic) node.getGraphic();
		// Both path points are built from the shapes' positions, which addShape set to their
		// centres.
		line.getPath().add(new Point(source.getTransform().getPosition()));
		line.getPath().add(new Point(target.getTransform().getPosition()));
		line.getProperties().getBoundingBox().fit(line.getPath());
		node.getBoundingBox().fit(line.getPath());
		diagram.getNodes().add(node);
		// NodeUtil.fitChildrenBoundingBoxes runs only when addText actually added a text child.
		if (addText(node, text)) {
			NodeUtil.fitChildrenBoundingBoxes(node);
		}
		// The connections are made after the line is in the diagram's nodes, and they name both
		// ends by their numeric ids. A failure becomes a warning, and the line is still returned.
		connect(new Connection(Connection.Type.start, node.getId(), source.getId()));
		connect(new Connection(Connection.Type.end, node.getId(), target.getId()));
		return line;
	}

	/**
	 * The diagram, its canvas reaching to the lowest and rightmost shape.
	 */
	public Diagram getDiagram() {
		diagram.setCanvasSize(page.getMax());
		// The page is portrait only when it is strictly taller than wide: a page of 600 by 800 is
		// portrait, and one of 800 by 800 is not.
		diagram.getProperties().getPrintProperties().setPortrait(page.getMax().getX().getValue() < page.getMax().getY().getValue());
		return diagram;
	}

	/**
	 * The plain text of an HTML label: line breaks, divisions and paragraphs end lines, other tags
	 * are dropped and entities decoded.
	 */
	public static String plainText(String html) {
		if (html == null) {
			return null;
		}
		// Tags are stripped before entities are decoded, so encoded markup stays text. The (?i)
		// flag covers the whole alternation, so <BR/> and </DIV> also end lines.
		String text = html.replaceAll("(?i)<br\\s*/?>|</div>|</p>", "\n").replaceAll("<[^>]*>", "");
		return StringEscapeUtils.unescapeHtml(text).replace('\u00a0', ' ');
	}

	private GraphicNode createNode(String name) throws ImportException {
		GraphicNode node = new GraphicNode();
		// The order number is taken before the graphic is looked up, so a name the mapping lacks
		// still uses one up before the ImportException.
		node.setOrder(order++);
		try {
			node.setGraphic(mappingManager.createGraphic(name));
		}
		catch (PathNotFoundException e) {
			throw new ImportException("The mapping has no graphic for " + name, e);
		}
		return node;
	}

	/**
	 * Adds a text child covering the owner, one paragraph a line; false when the text is empty.
	 */
	private boolean addText(GraphicNode owner, String text) throws ImportException {
		if (text == null || text.trim().isEmpty()) {
			return false;
		}
		GraphicNode node = createNode(TEXT);
		// The text child takes no numeric id, so nextId counts only shapes and lines.
		node.setNoId();
		TextGraphic graphic = (TextGraphic) node.getGraphic();
		// The text is trimmed and then split at LF or CRLF, giving one paragraph per line with one
		// default-styled block. For example, "A\r\nB" gives two paragraphs, and an inner blank
		// line gives a paragraph holding an empty block.
		for (String line : text.trim().split("\r?\n")) {
			TextParagraph paragraph = new TextParagraph(new TextParagraphStyle());
			paragraph.getTextBlocks().add(new TextBlock(line, new TextBlockStyle()));
			graphic.getParagraphs().add(paragraph);
		}
		// The text child covers exactly the owner's box, which for a line is the box fitted to its
		// path.
		node.getBoundingBox().setMinMax(owner.getBoundingBox());
		graphic.getProperties().setBoundingBox(new BoundingBox(owner.getBoundingBox()));
		owner.getChildren().add(node);
		return true;
	}

	private void connect(Connection connection) {
		try {
			connection.connect(diagram);
		}
		catch (InvalidConnectionException e) {
			warnings.warn(new ActionFailedWarning(e), e.getNode());
		}
	}
}
