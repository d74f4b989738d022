/*
 * Turns a Diagram into the native JSON tree. export writes the document header and the stage, and
 * nodes then recurses over the scene graph, where each node carries its transform, bounds,
 * optional graphic and children. graphic switches on the graphic's class to write shape, line,
 * text, image or missing entries, using shared helpers for styles, HTML text and colours. All
 * lengths pass through px, which converts to pixels and rounds with number, and num writes whole
 * values as integers. No state is kept besides the shared node factory.
 */
package com.solmeno.transform.exporter;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.EmbeddedGraphic;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.diagram.graphic.Graphic;
import com.solmeno.transform.diagram.graphic.ImageGraphic;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.graphic.LineStyle;
import com.solmeno.transform.diagram.graphic.MissingGraphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.diagram.graphic.ShapeStyle;
import com.solmeno.transform.diagram.graphic.TextBlock;
import com.solmeno.transform.diagram.graphic.TextBlockStyle;
import com.solmeno.transform.diagram.graphic.TextGraphic;
import com.solmeno.transform.diagram.graphic.TextParagraph;
import com.solmeno.transform.diagram.graphic.TextStyle;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.diagram.scene.Node;
import com.solmeno.transform.tools.CssStyle;
import com.solmeno.transform.util.mime.MimeType;

import java.awt.Color;
import java.util.Base64;
import java.util.List;

/**
 * Writes a diagram in the native JSON form (see the README): lengths in pixels, angles in degrees,
 * colours as #RRGGBB, text as HTML under "html", image data as a data URL under "url".
 */
public class SolmenoJsonExporter {

	/**
	 * Written as the document's "version"; SolmenoXmlImporter also falls back to it when the XML
	 * root has no version attribute.
	 */
	public static final String VERSION = "1.0";

	private static final JsonNodeFactory FACTORY = JsonNodeFactory.instance;

	public ObjectNode export(Diagram diagram) {
		ObjectNode document = FACTORY.objectNode();
		// The header fields are put before the stage, so they come first in the written object;
		// this exporter always writes exportBorder as false.
		document.put("contentType", MimeType.SOLMENO_JSON.getContentType());
		document.put("version", VERSION);
		document.put("exportBorder", false);
		ObjectNode stage = document.putObject("stage");
		// A diagram without a canvas size gets a stage with no width or height keys, not zeros.
		if (diagram.getCanvasSize() != null) {
			num(stage, "width", px(diagram.getCanvasSize().getX()));
			num(stage, "height", px(diagram.getCanvasSize().getY()));
		}
		stage.put("gridLines", diagram.getProperties().getDisplayProperties().isGridLines());
		stage.put("portrait", diagram.getProperties().getPrintProperties().isPortrait());
		stage.set("nodes", nodes(diagram.getNodes()));
		// Each resource's data is put under "data" as the resource returns it, and its MIME type
		// is written as the content type or as null. Bounds are written only when the resource has
		// a box.
		ArrayNode resources = stage.putArray("embeddedResources");
		for (EmbeddedGraphic resource : diagram.getEmbeddedResources().getResources()) {
			ObjectNode json = resources.addObject();
			json.put("id", resource.getId());
			json.put("mimeType", resource.getMimeType() == null ? null : resource.getMimeType().getContentType());
			json.put("data", resource.getData());
			if (resource.getBoundingBox() != null) {
				json.set("bounds", bounds(resource.getBoundingBox()));
			}
		}
		return document;
	}

	private ArrayNode nodes(List<? extends Node> nodes) {
		ArrayNode array = FACTORY.arrayNode();
		for (Node node : nodes) {
			array.add(node(node));
		}
		return array;
	}

	private ObjectNode node(Node node) {
		ObjectNode json = FACTORY.objectNode();
		// Any node that is not a GraphicNode is written as a group. A null id is left out, and
		// children are written only when there are some, so a leaf carries no empty array.
		json.put("kind", node instanceof GraphicNode ? "graphic" : "group");
		if (node.getId() != null) {
			json.put("id", node.getId());
		}
		json.put("order", node.getOrder());
		json.set("transform", transform(node.getTransform()));
		json.set("bounds", bounds(node.getBoundingBox()));
		if (node instanceof GraphicNode && ((GraphicNode) node).getGraphic() != null) {
			Graphic graphic = ((GraphicNode) node).getGraphic();
			ObjectNode graphicJson = graphic(graphic);
			BoundingBox box = graphic.getProperties().getBoundingBox();
			// The graphic's own bounds are written only when its min or max is not equal to the
			// node's, so boxes that match, as DiagramBuilder sets them, are not repeated.
			if (box != null && !(box.getMin().equals(node.getBoundingBox().getMin()) && box.getMax().equals(node.getBoundingBox().getMax()))) {
				graphicJson.set("bounds", bounds(box));
			}
			json.set("graphic", graphicJson);
		}
		if (!node.getChildren().isEmpty()) {
			json.set("children", nodes(node.getChildren()));
		}
		return json;
	}

	private ObjectNode transform(Transform transform) {
		ObjectNode json = FACTORY.objectNode();
		num(json, "x", px(transform.getPosition().getX()));
		num(json, "y", px(transform.getPosition().getY()));
		// Rotation is written in degrees and the scale factors as plain numbers, all rounded to
		// thousandths like the pixel values.
		num(json, "rotation", number(transform.getRotation().getValue(Unit.degree)));
		num(json, "scaleX", number(transform.getScale().getX().getValue()));
		num(json, "scaleY", number(transform.getScale().getY().getValue()));
		num(json, "originX", px(transform.getOriginOffset().getX()));
		num(json, "originY", px(transform.getOriginOffset().getY()));
		json.put("lockX", transform.isXScaleLocked());
		json.put("lockY", transform.isYScaleLocked());
		return json;
	}

	private ObjectNode bounds(BoundingBox box) {
		ObjectNode json = FACTORY.objectNode();
		Point size = box.getDimensions();
		num(json, "x", px(box.getMin().getX()));
		num(json, "y", px(box.getMin().getY()));
		num(json, "width", px(size.getX()));
		num(json, "height", px(size.getY()));
		return json;
	}

	private ObjectNode graphic(Graphic graphic) {
		ObjectNode json = FACTORY.objectNode();
		// Each graphic class writes its own keys under "type"; a graphic of any other class gives
		// an empty object with no type.
		if (graphic instanceof ShapeGraphic) {
			json.put("type", "shape");
			putShape(json, graphic);
			json.set("style", shapeStyle(((ShapeGraphic) graphic).getStyle()));
		}
		else if (graphic instanceof LineGraphic) {
			LineGraphic line = (LineGraphic) graphic;
			json.put("type", "line");
			putShape(json, graphic);
			ArrayNode path = json.putArray("path");
			// Each path point becomes an {x, y} object in path order; num returns the object it
			// filled, so the two puts chain.
			for (Point point : line.getPath()) {
				num(num(path.addObject(), "x", px(point.getX())), "y", px(point.getY()));
			}
			// A missing corner radius is written as 0, while missing arrows and end nodes are
			// written as explicit nulls, so these keys are always present.
			num(json, "cornerRadius", line.getCornerRadius() == null ? 0.0 : px(line.getCornerRadius()));
			json.put("startArrow", line.getStartGraphic() == null ? null : line.getStartGraphic().getProperties().getType());
			json.put("endArrow", line.getEndGraphic() == null ? null : line.getEndGraphic().getProperties().getType());
			json.put("startNode", line.getStartNode() == null ? null : line.getStartNode().getId());
			json.put("endNode", line.getEndNode() == null ? null : line.getEndNode().getId());
			json.set("style", lineStyle(line.getStyle()));
		}
		else if (graphic instanceof TextGraphic) {
			TextGraphic text = (TextGraphic) graphic;
			TextStyle style = text.getStyle();
			json.put("type", "text");
			// The vertical alignment is the enum constant's name, and the margins are in pixels.
			// The paragraphs themselves go into the one HTML string that html builds.
			json.put("valign", style.getVerticalAlignment().name());
			ObjectNode margins = json.putObject("margins");
			num(margins, "top", px(style.getTopMargin()));
			num(margins, "right", px(style.getRightMargin()));
			num(margins, "bottom", px(style.getBottomMargin()));
			num(margins, "left", px(style.getLeftMargin()));
			json.put("html", html(text));
		}
		else if (graphic instanceof ImageGraphic) {
			ImageGraphic image = (ImageGraphic) graphic;
			json.put("type", "image");
			json.put("fileName", image.getFileName());
			// Only an image with source bytes gets a url: the bytes are base64 encoded into a data
			// URL whose type falls back to APPLICATION_OCTET_STREAM when the image has none.
			// Without bytes, only the file name is written.
			byte[] source = image.getImageData().getSource();
			if (source != null) {
				MimeType mimeType = image.getImageData().getMimeType();
				json.put("url", "data:" + (mimeType == null ? MimeType.APPLICATION_OCTET_STREAM : mimeType).getContentType() + ";base64,"
						+ Base64.getEncoder().encodeToString(source));
			}
			// Images carry a shape style, written in the same form as a shape's.
			json.set("style", shapeStyle(image.getStyle()));
		}
		else if (graphic instanceof MissingGraphic) {
			json.put("type", "missing");
			// A missing graphic keeps only its path.
			json.put("path", ((MissingGraphic) graphic).getPath());
		}
		return json;
	}

	private static void putShape(ObjectNode json, Graphic graphic) {
		// When the graphic has no type, the shape key is left out rather than written as null.
		if (graphic.getProperties().getType() != null) {
			json.put("shape", graphic.getProperties().getType());
		}
	}

	private ObjectNode shapeStyle(ShapeStyle style) {
		ObjectNode json = FACTORY.objectNode();
		// Both colours go through color, so a null colour is written as JSON null. The outline is
		// nested under "line" in the same form lineStyle gives lines.
		json.put("fill", color(style.getForegroundColor()));
		json.put("fill2", color(style.getBackgroundColor()));
		json.put("gradient", style.isGradient());
		num(json, "opacity", number(style.getOpacity().getValue()));
		json.put("dropShadow", style.isDropShadow());
		num(json, "shadowX", px(style.getDropShadowOffset().getX()));
		num(json, "shadowY", px(style.getDropShadowOffset().getY()));
		json.set("line", lineStyle(style.getLineStyle()));
		return json;
	}

	private ObjectNode lineStyle(LineStyle style) {
		ObjectNode json = FACTORY.objectNode();
		json.put("color", color(style.getColor()));
		num(json, "width", px(style.getWidth()));
		// The pattern is its enum constant's name, or null when there is none.
		json.put("pattern", style.getPattern() == null ? null : style.getPattern().name());
		num(json, "opacity", number(style.getOpacity().getValue()));
		return json;
	}

	/**
	 * One p per paragraph and one span per block, styled with CSS; an empty paragraph holds a br.
	 */
	static String html(TextGraphic text) {
		// The paragraph CSS sets the alignment and, for bullets, list-item display with disc
		// markers. It then goes through CssStyle.parse before it is put into the p's style
		// attribute.
		StringBuilder html = new StringBuilder();
		for (TextParagraph paragraph : text.getParagraphs()) {
			StringBuilder css = new StringBuilder("text-align:").append(align(paragraph.getStyle().getAlignment().name()));
			if (paragraph.getStyle().isBullet()) {
				css.append(";display:list-item;list-style-type:disc");
			}
			html.append("<p style=\"").append(CssStyle.parse(css.toString())).append("\">");
			boolean empty = true;
			for (TextBlock block : paragraph.getTextBlocks()) {
				// A block with null or empty text adds no span. A paragraph whose blocks were all
				// skipped, or that has no blocks at all, gets the same br as an empty one.
				if (block.getText() == null || block.getText().isEmpty()) {
					continue;
				}
				empty = false;
				html.append("<span style=\"").append(escape(CssStyle.parse(css(block.getStyle())).toString())).append("\">");
				// Text is escaped before line breaks become br tags, so the tags survive. CRLF is
				// replaced before LF, so "a\r\nb" gives one br and no stray carriage return;
				// U+2028 also becomes a br.
				html.append(escape(block.getText()).replace("\r\n", "<br>").replace("\n", "<br>").replace("\u2028", "<br>"));
				html.append("</span>");
			}
			html.append(empty ? "<br>" : "").append("</p>");
		}
		return html.toString();
	}

	private static String align(String alignment) {
		// Both justified variants map to CSS justify; any other alignment name is used unchanged
		// as the CSS value.
		return alignment.equals("justified") || alignment.equals("forcedJustified") ? "justify" : alignment;
	}

	private static String css(TextBlockStyle style) {
		StringBuilder css = new StringBuilder();
		if (style.getFont() != null) {
			css.append("font-family:").append(style.getFont()).append(';');
		}
		// The font size is always written in pixels, and a whole size is printed without a
		// fraction: 12.0 becomes "12px".
		css.append("font-size:").append(format(px(style.getSize()))).append("px;");
		css.append("color:").append(color(style.getColor())).append(';');
		if (style.isBold()) {
			css.append("font-weight:bold;");
		}
		if (style.isItalic()) {
			css.append("font-style:italic;");
		}
		if (style.isUnderline()) {
			css.append("text-decoration:underline;");
		}
		// Only case types 1 and 2 add a rule, uppercase and capitalize respectively; any other
		// value adds nothing.
		if (style.getCaseType() == 1 || style.getCaseType() == 2) {
			css.append("text-transform:").append(style.getCaseType() == 1 ? "uppercase" : "capitalize").append(';');
		}
		// Letter spacing is written only when it is present and its value is non-zero.
		if (style.getLetterSpacing() != null && style.getLetterSpacing().getValue() != 0.0) {
			css.append("letter-spacing:").append(format(px(style.getLetterSpacing()))).append("px;");
		}
		return css.toString();
	}

	static String escape(String text) {
		// The ampersand is replaced first, so the entities made by the later replacements are not
		// escaped again: "<" gives "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String color(Color color) {
		// Alpha is dropped, and each channel is written as two upper-case hex digits: red 255,
		// green 128, blue 0 gives "#FF8000".
		return color == null ? null : String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	private static double px(UnitValue value) {
		return number(value.getValue(Unit.pixel));
	}

	/** Rounded to thousandths, so that the text stays short. */
	private static double number(double value) {
		// Example: 1.23456 times 1000 is 1234.56, which Math.round makes 1235, giving 1.235.
		double rounded = Math.round(value * 1000.0) / 1000.0;
		return rounded == 0.0 ? 0.0 : rounded;
	}

	/** Puts a whole number as an integer, so that 100.0 is written 100. */
	private static ObjectNode num(ObjectNode json, String key, double value) {
		// The long cast is used only for integral values within long range. NaN fails the first
		// test and the infinities fail the second, so both are written as doubles.
		if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE) {
			json.put(key, (long) value);
		}
		else {
			json.put(key, value);
		}
		return json;
	}

	private static String format(double value) {
		// Used for CSS lengths, where 16.0 is written "16" and 10.5 stays "10.5".
		return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
	}
}
