/*
 * Feeds small mxGraph models to the importer and checks the resulting nodes, labels, shape types,
 * colours, positions and connector ends. One test runs the same check on the plain XML form and on
 * the compressed text form, so both must give identical diagrams. The other tests cover ids and
 * labels taken from wrapper elements, and input that must be refused.
 */
package com.solmeno.transform.drawio.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.importer.ImportException;

import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class DrawIoImportTransformerTest {

	// the edge comes before the vertices it joins; b's parent is a vertex, so its place is relative
	private static final String MODEL = "<mxGraphModel><root><mxCell id=\"0\"/><mxCell id=\"1\" parent=\"0\"/>"
			+ "<mxCell id=\"e\" value=\"yes\" edge=\"1\" parent=\"1\" source=\"a\" target=\"b\"><mxGeometry relative=\"1\" as=\"geometry\"/></mxCell>"
			+ "<mxCell id=\"a\" value=\"Start\" style=\"ellipse;fillColor=#dae8fc;strokeColor=#6c8ebf\" vertex=\"1\" parent=\"1\">"
			+ "<mxGeometry x=\"10\" y=\"20\" width=\"100\" height=\"40\" as=\"geometry\"/></mxCell>"
			+ "<mxCell id=\"b\" value=\"Ok&lt;br&gt;&amp;amp; now\" style=\"rhombus;html=1\" vertex=\"1\" parent=\"a\">"
			+ "<mxGeometry x=\"200\" y=\"20\" width=\"80\" height=\"80\" as=\"geometry\"/></mxCell>"
			// a label on the edge: no shape of its own
			+ "<mxCell id=\"l\" value=\"on the line\" style=\"edgeLabel\" vertex=\"1\" connectable=\"0\" parent=\"e\">"
			+ "<mxGeometry x=\"-0.5\" relative=\"1\" as=\"geometry\"/></mxCell></root></mxGraphModel>";

	@Test
	public void importsPlainAndCompressedDiagrams() throws Exception {
		check(read("<mxfile><diagram id=\"d\">" + MODEL + "</diagram></mxfile>"));

		// Builds the compressed form by URL-encoding the model, raw-deflating it and
		// Base64-encoding it. The true argument leaves out the zlib header and checksum, so the
		// importer must undo these three steps in reverse order.
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
			// Replacing + with %20 writes the spaces in labels such as "on the line" as percent
			// escapes rather than plus signs.
			out.write(URLEncoder.encode(MODEL, "UTF-8").replace("+", "%20").getBytes(StandardCharsets.UTF_8));
		}
		check(read("<mxfile><diagram id=\"d\">" + Base64.getEncoder().encodeToString(deflated.toByteArray()) + "</diagram></mxfile>"));
	}

	private static void check(Diagram diagram) {
		// There are four cells below the two roots, but the edge label l adds no node. The edge
		// comes last here, though it is first in the XML.
		assertEquals(3, diagram.getNodes().size());
		GraphicNode line = (GraphicNode) diagram.getNodes().get(2);
		GraphicNode start = (GraphicNode) diagram.getNodes().get(0);
		GraphicNode end = (GraphicNode) diagram.getNodes().get(1);
		assertEquals("Start", text(start));
		// The value unescapes to Ok<br>&amp; now, and with html=1 the break becomes a newline and
		// the entity an ampersand.
		assertEquals("Ok\n& now", text(end));
		assertEquals("yes", text(line));
		assertEquals("com.solmeno.shape.basic.ellipse", start.getGraphic().getProperties().getType());
		assertEquals("com.solmeno.shape.basic.diamond", end.getGraphic().getProperties().getType());
		assertEquals(new Color(0xdae8fc), ((ShapeGraphic) start.getGraphic()).getStyle().getForegroundColor());
		assertEquals(new Color(0x6c8ebf), ((ShapeGraphic) start.getGraphic()).getStyle().getLineStyle().getColor());
		// the diamond's centre on the page: parent's corner + own corner + half its size
		assertEquals(250.0, end.getTransform().getPosition().getX().getValue(Unit.pixel), 1e-9);
		// Traced: x = 10 + 200 + 80 / 2 = 250 and y = 20 + 20 + 80 / 2 = 80, so b's corner is read
		// relative to a's.
		assertEquals(80.0, end.getTransform().getPosition().getY().getValue(Unit.pixel), 1e-9);
		LineGraphic graphic = (LineGraphic) line.getGraphic();
		// The ends must be the very node objects of the vertices, even though the edge precedes
		// them in the XML.
		assertSame(start, graphic.getStartNode());
		assertSame(end, graphic.getEndNode());
	}

	/**
	 * The id and label come from the UserObject or object wrapper, whose inner mxCell has neither.
	 * The edge still finds its target through the wrapper's id b.
	 */
	@Test
	public void cellsWrappedInUserObjectsKeepTheirIdAndLabel() throws Exception {
		Diagram diagram = read("<mxGraphModel><root><mxCell id=\"0\"/><mxCell id=\"1\" parent=\"0\"/>"
				+ "<mxCell id=\"a\" value=\"A\" vertex=\"1\" parent=\"1\"><mxGeometry width=\"10\" height=\"10\" as=\"geometry\"/></mxCell>"
				+ "<UserObject id=\"b\" label=\"Linked\" link=\"https://example.org\"><mxCell style=\"rhombus\" vertex=\"1\" parent=\"1\">"
				+ "<mxGeometry x=\"50\" width=\"10\" height=\"10\" as=\"geometry\"/></mxCell></UserObject>"
				+ "<object id=\"e\" label=\"go\"><mxCell edge=\"1\" parent=\"1\" source=\"a\" target=\"b\"/></object></root></mxGraphModel>");
		assertEquals(3, diagram.getNodes().size());
		GraphicNode diamond = (GraphicNode) diagram.getNodes().get(1);
		GraphicNode line = (GraphicNode) diagram.getNodes().get(2);
		assertEquals("Linked", text(diamond));
		assertEquals("go", text(line));
		assertSame(diamond, ((LineGraphic) line.getGraphic()).getEndNode());
	}

	static String text(GraphicNode node) {
		// A node's label is expected as its first child, whose graphic's toString gives the text.
		return ((GraphicNode) node.getChildren().get(0)).getGraphic().toString();
	}

	/**
	 * Each input must fail with ImportException: text that is not Base64, a file with no diagram,
	 * another XML root, and JSON. The AssertionError from fail is not caught here.
	 */
	@Test
	public void malformedFilesThrow() {
		for (String file : new String[] { "<mxfile><diagram>not base64!</diagram></mxfile>", "<mxfile/>", "<svg/>", "{}" }) {
			try {
				read(file);
				fail("imported " + file);
			}
			catch (ImportException expected) {
			}
		}
	}

	private static Diagram read(String file) throws ImportException {
		// Reads the string as UTF-8 bytes with default options.
		return new DrawIoImportTransformer().importDiagram(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)), new TransformerOptions());
	}
}
