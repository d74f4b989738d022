/*
 * Drives StandardTransformerService from one MimeType to another. transform encodes the input as
 * UTF-8, writes into a byte buffer and decodes the result as UTF-8; json runs JSON to JSON with
 * default options. The tests check that JSON output read back gives itself again, that a VDX
 * drawing imports once its transformer is registered, how the exporter writes a hand-built
 * Diagram, how legacy XML is read, how the image map is laid out, which requests are refused, and
 * how an image handler fills in urls.
 */
package com.solmeno.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.diagram.graphic.TextBlock;
import com.solmeno.transform.diagram.graphic.TextBlockStyle;
import com.solmeno.transform.diagram.graphic.TextGraphic;
import com.solmeno.transform.diagram.graphic.TextParagraph;
import com.solmeno.transform.diagram.graphic.TextParagraphStyle;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.exporter.ExportException;
import com.solmeno.transform.exporter.SolmenoJsonExporter;
import com.solmeno.transform.image.DefaultImageHandler;
import com.solmeno.transform.image.ImageHandlerException;
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.util.mime.MimeType;
import com.solmeno.transform.visio.v2003.VisioVDXImportTransformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class StandardTransformerServiceTest {

	private final StandardTransformerService service = new StandardTransformerService();

	private String transform(String input, MimeType from, MimeType to, TransformerOptions options) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		service.transform(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), from, output, to, options);
		return output.toString(StandardCharsets.UTF_8);
	}

	private String json(String input) throws Exception {
		return transform(input, MimeType.SOLMENO_JSON, MimeType.SOLMENO_JSON, new TransformerOptions());
	}

	@Test
	public void jsonToJsonKeepsUnknownKeysAndIsAFixedPoint() throws Exception {
		String output = json("{\"stage\":{\"nodes\":[{\"url\":\"javascript:alert(1)\",\"href\":\"#Page-a\",\"zoom\":1.5}],\"exportBorder\":true},"
				+ " \"editor\":{\"grid\":[1,\"a\",null]},\"contentType\":\"x\"}");
		// The wrong contentType is replaced and moved first, and the url with a script scheme is
		// emptied. The href, the zoom, the unknown editor key and the null in the grid all pass
		// through in order.
		assertEquals("{\"contentType\":\"application/solmeno+json\",\"stage\":{\"nodes\":[{\"url\":\"\",\"href\":\"#Page-a\",\"zoom\":1.5}],"
				+ "\"exportBorder\":true},\"editor\":{\"grid\":[1,\"a\",null]}}", output);
		// Reading the output back must give it unchanged.
		assertEquals(output, json(output));
	}

	@Test
	public void importedDrawingIsWrittenAsAFixedPoint() throws Exception {
		// The service imports VDX only after this registration; the refusal test shows a type with
		// no importer failing.
		service.register(new VisioVDXImportTransformer());
		assertTrue(service.getRegisteredImportMimeTypes().contains(MimeType.APPLICATION_VISIO_VDX));
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// A relative resource name is looked up under this class's package, com/solmeno/transform.
		try (InputStream input = getClass().getResourceAsStream("visio/v2003/two-boxes.vdx")) {
			service.transform(input, MimeType.APPLICATION_VISIO_VDX, output, MimeType.SOLMENO_JSON, new TransformerOptions());
		}
		String json = output.toString(StandardCharsets.UTF_8);
		assertTrue(json, json.startsWith("{\"contentType\":\"application/solmeno+json\",\"version\":\"1.0\",\"exportBorder\":false,\"stage\":{"));
		assertTrue(json, json.contains("\"startNode\":1,\"endNode\":2,"));
		assertEquals(json, json(json));
		// The plain text export puts each text on its own line, joined by a newline, and accepts
		// null options.
		assertEquals("Start\nEnd", transform(json, MimeType.SOLMENO_JSON, MimeType.TEXT_PLAIN, null));
	}

	@Test
	public void diagramModelIsWrittenInPixelsWithTextAsHtml() throws Exception {
		Diagram diagram = new Diagram();
		// At 96 pixels to the inch, 8.5 by 11 inches becomes the 816 by 1056 stage asserted below.
		diagram.setCanvasSize(new Point(8.5, 11, Unit.inch));
		GraphicNode shape = new GraphicNode();
		shape.setId(1);
		shape.getTransform().setPosition(new Point(1, 0, Unit.inch));
		// Position (1, 0) inch becomes x 96. With the box min left at the origin, the max of (1,
		// 0.5) inch gives width 96 and height 48.
		shape.getBoundingBox().setMax(new Point(1, 0.5, Unit.inch));
		shape.setGraphic(new ShapeGraphic());
		TextGraphic text = new TextGraphic();
		TextParagraph paragraph = new TextParagraph(new TextParagraphStyle());
		TextBlockStyle bold = new TextBlockStyle();
		bold.setBold(true);
		// The ampersand and angle brackets must come out escaped as entities, and bold must appear
		// as font-weight:bold in the span style.
		paragraph.getTextBlocks().add(new TextBlock("Start & <go>", bold));
		text.getParagraphs().add(paragraph);
		// The empty second paragraph is written as a paragraph holding only a line break; both
		// paragraphs get centred alignment.
		text.getParagraphs().add(new TextParagraph(new TextParagraphStyle()));
		GraphicNode label = new GraphicNode();
		label.setGraphic(text);
		shape.getChildren().add(label);
		diagram.getNodes().add(shape);
		String json = new SolmenoJsonExporter().export(diagram).toString();
		assertTrue(json, json.contains("\"stage\":{\"width\":816,\"height\":1056,"));
		assertTrue(json, json.contains("\"transform\":{\"x\":96,\"y\":0,\"rotation\":0,\"scaleX\":1,\"scaleY\":1,"));
		assertTrue(json, json.contains("\"bounds\":{\"x\":0,\"y\":0,\"width\":96,\"height\":48},\"graphic\":{\"type\":\"shape\","));
		assertTrue(json, json.contains("\"html\":\"<p style=\\\"text-align:center\\\"><span style=\\\"font-size:16px;color:#000000;font-weight:bold\\\">"
				+ "Start &amp; &lt;go&gt;</span></p><p style=\\\"text-align:center\\\"><br></p>\""));
	}

	@Test
	public void legacyXmlIsReadAsTheJsonMirror() throws Exception {
		String xml = "<stage version=\"1.2\" exportBorder=\"true\"><pageObj width=\"816\" height=\"1056\" gridLines=\"false\"/>"
				+ "<nodes><node kind=\"graphic\" id=\"7\" url=\"https://example.org\"><bounds x=\"0\" y=\"0\" width=\"10.5\" height=\"20\"/>"
				+ "<graphic type=\"text\"><html>&lt;p&gt;Hello&amp;nbsp;world&lt;/p&gt;&lt;p&gt;Bye&lt;/p&gt;</html></graphic></node></nodes>"
				+ "<embeddedResources><resource id=\"res-1\" mimeType=\"image/svg+xml\"><data>&lt;svg/&gt;</data></resource></embeddedResources></stage>";
		// Attributes come out sorted by name, ahead of child elements, which keep document order.
		// pageObj's attributes merge into stage, and version and exportBorder move to the top
		// level. Numbers and booleans become JSON values, and the escaped html and data text is
		// unescaped.
		assertEquals("{\"contentType\":\"application/solmeno+json\",\"version\":\"1.2\",\"exportBorder\":true,\"stage\":{\"gridLines\":false,"
				+ "\"height\":1056,\"width\":816,\"nodes\":[{\"id\":7,\"kind\":\"graphic\",\"url\":\"https://example.org\",\"bounds\":{\"height\":20,\"width\":10.5,\"x\":0,\"y\":0},"
				+ "\"graphic\":{\"type\":\"text\",\"html\":\"<p>Hello&nbsp;world</p><p>Bye</p>\"}}],"
				+ "\"embeddedResources\":[{\"id\":\"res-1\",\"mimeType\":\"image/svg+xml\",\"data\":\"<svg/>\"}]}}",
				transform(xml, MimeType.SOLMENO_XML, MimeType.SOLMENO_JSON, null));
		// The text export turns the escaped non-breaking space into a plain space, and each
		// paragraph into a line.
		assertEquals("Hello world\nBye", transform(xml, MimeType.SOLMENO_XML, MimeType.TEXT_PLAIN, null));
	}

	@Test
	public void imageMapHasAnAreaPerLinkedNode() throws Exception {
		String json = "{\"stage\":{\"nodes\":["
				+ "{\"url\":\"https://a.example/?x=1&y=2\",\"transform\":{\"x\":100,\"y\":50},\"bounds\":{\"x\":0,\"y\":0,\"width\":120,\"height\":60},"
				+ "\"children\":[{\"graphic\":{\"html\":\"<p>A</p>\"}}]},"
				+ "{\"transform\":{\"x\":400,\"y\":0,\"rotation\":90},\"bounds\":{\"width\":10,\"height\":10},\"children\":["
				+ "{\"href\":\"#Page-b\",\"transform\":{\"x\":20},\"bounds\":{\"x\":0,\"y\":0,\"width\":40,\"height\":20}}]},"
				+ "{\"href\":\"#Page-c\",\"transform\":{\"x\":10,\"rotation\":45},\"bounds\":{},\"graphic\":{\"bounds\":{\"width\":10,\"height\":10}}}]}}";
		// The first node's box, 100..220 by 50..110, halved by map-scale 0.5, gives rect
		// 50,25,110,55. Its title is the text of its child, and the ampersand in its url is
		// escaped.
		TransformerOptions options = new TransformerOptions();
		options.setProperty("map-name", "m1");
		// The child at x 20, inside a parent turned 90 degrees at x 400, spans x 380..400 and y
		// 20..60, which halves to 190,10,200,30. The parent has no link, so it gets no area.
		options.setProperty("map-scale", 0.5f);
		// The last node has empty bounds, so its graphic's 10 by 10 is used. Turned 45 degrees, it
		// is a diamond, written as a poly with its corners rounded after halving, so 8.54 becomes
		// 9. Areas are listed last node first.
		assertEquals("<map name=\"m1\" id=\"m1\"><area shape=\"poly\" coords=\"5,0,9,4,5,7,1,4\" href=\"#Page-c\"/>"
				+ "<area shape=\"rect\" coords=\"190,10,200,30\" href=\"#Page-b\"/>"
				+ "<area shape=\"rect\" coords=\"50,25,110,55\" href=\"https://a.example/?x=1&amp;y=2\" title=\"A\"/></map>",
				transform(json, MimeType.SOLMENO_JSON, MimeType.TEXT_HTML_MAP, options));
	}

	@Test
	public void unsupportedTypesAndUnreadableInputAreRefused() throws Exception {
		try {
			transform("{}", MimeType.SOLMENO_JSON, MimeType.IMAGE_PNG, null);
			fail();
		}
		catch (ExportException e) {
			// no PNG writer
		}
		// fail(input) names whichever of the array, the truncated object or the empty string was
		// accepted.
		for (String input : new String[] { "[1]", "{\"a\":", "" }) {
			try {
				json(input);
				fail(input);
			}
			catch (ImportException e) {
				// not a JSON object
			}
		}
		try {
			transform("<x/>", MimeType.APPLICATION_DRAWIO, MimeType.SOLMENO_JSON, null);
			fail();
		}
		catch (ImportException e) {
			// no importer registered
		}
	}

	@Test
	public void imagesNamedByAttributesAreLoadedThroughTheHandler() throws Exception {
		String input = "{\"contentType\":\"application/solmeno+json\",\"stage\":{\"nodes\":[{\"graphic\":{\"type\":\"image\",\"ceoid\":42,\"filename\":\"a.png\"}},"
				+ "{\"graphic\":{\"type\":\"image\",\"filename\":\"b.png\",\"embeddedResourceData\":\"AAAA\"}}]}}";
		TransformerOptions options = new TransformerOptions();
		// The subclass builds a data url from ceoid itself and leaves other images to
		// DefaultImageHandler. The second node shows that handler turning embeddedResourceData
		// into a base64 PNG data url.
		options.setProperty(DefaultImageHandler.OPTION, new DefaultImageHandler() {
			@Override
			public String createImageUrl(Map<String, String> attributes, TransformerOptions transformerOptions) throws ImageHandlerException {
				return attributes.containsKey("ceoid") ? "data:image/png;base64,page" + attributes.get("ceoid") : super.createImageUrl(attributes, transformerOptions);
			}
		});
		String output = transform(input, MimeType.SOLMENO_JSON, MimeType.SOLMENO_JSON, options);
		// The url key is appended after the image's existing keys.
		assertTrue(output, output.contains("\"filename\":\"a.png\",\"url\":\"data:image/png;base64,page42\""));
		assertTrue(output, output.contains("\"embeddedResourceData\":\"AAAA\",\"url\":\"data:image/png;base64,AAAA\""));
		options.setProperty("autoLoadImage", false);
		// With autoLoadImage off, no url is added and the output equals the input, key order
		// included.
		assertEquals(input, transform(input, MimeType.SOLMENO_JSON, MimeType.SOLMENO_JSON, options));
	}
}
