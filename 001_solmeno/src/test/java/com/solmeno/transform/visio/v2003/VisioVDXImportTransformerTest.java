/*
 * Imports a VDX page from a test resource and checks canvas size, node order and ids, positions,
 * sizes, text, colours, shadow offset and connector ends. Two further tests feed minimal XML
 * straight to the importer: one root without namespace or version, and one with a version that is
 * refused.
 */
package com.solmeno.transform.visio.v2003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.diagram.graphic.ShapeStyle;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.importer.ImportVersionException;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class VisioVDXImportTransformerTest {

	private static final double DELTA = 1e-9;

	/**
	 * two-boxes.vdx: an 8 x 6 inch page with two 2 x 1 inch boxes, "Start" pinned at (2, 4) and
	 * "End" at (6, 2), and a connector glued from the first to the second.
	 */
	@Test
	public void importsBoxesTextConnectorAndColours() throws Exception {
		Diagram diagram = new VisioVDXImportTransformer().importDiagram(getClass().getResourceAsStream("two-boxes.vdx"), new TransformerOptions());

		// The canvas size is the page size in inches.
		assertPoint(8, 6, diagram.getCanvasSize());
		// The three nodes are both boxes in document order, then the connector.
		assertEquals(3, diagram.getNodes().size());
		GraphicNode start = (GraphicNode) diagram.getNodes().get(0);
		GraphicNode end = (GraphicNode) diagram.getNodes().get(1);
		GraphicNode connector = (GraphicNode) diagram.getNodes().get(2);

		// The canvas y axis points down from the top of the page.
		assertEquals(Integer.valueOf(1), start.getId());
		// With the y axis flipped, Start's pin y of 4 becomes 6 - 4 = 2, and End's 2 becomes 4.
		assertPoint(2, 2, start.getTransform().getPosition());
		assertPoint(6, 4, end.getTransform().getPosition());
		// 2 x 1 inches, padded by the 1 pixel line on each side
		Point size = start.getGraphic().getProperties().getBoundingBox().getDimensions();
		// At 96 pixels per inch, 2 inches is 192 pixels, plus 2 for the padding. The height is
		// likewise 96 + 2 = 98.
		assertEquals(194, size.getX().getValue(Unit.pixel), DELTA);
		assertEquals(98, size.getY().getValue(Unit.pixel), DELTA);

		// Each box's text is its first child node.
		assertEquals("Start", ((GraphicNode) start.getChildren().get(0)).getGraphic().toString());
		assertEquals("End", ((GraphicNode) end.getChildren().get(0)).getGraphic().toString());

		// Colours by index into the document's colour table; the second box's line comes from its style.
		ShapeStyle startStyle = ((ShapeGraphic) start.getGraphic()).getStyle();
		assertEquals(Color.red, startStyle.getForegroundColor());
		assertEquals(Color.blue, startStyle.getLineStyle().getColor());
		assertEquals(0.5, startStyle.getLineStyle().getOpacity().getValue(Unit.ratio), DELTA);
		ShapeStyle endStyle = ((ShapeGraphic) end.getGraphic()).getStyle();
		assertEquals(Color.blue, endStyle.getForegroundColor());
		assertEquals(Color.black, endStyle.getLineStyle().getColor());
		// ShapeShdwType 0 takes the page's shadow offset (1/8 inch right and down).
		assertPoint(0.125, 0.125, startStyle.getDropShadowOffset());

		// The connector's glue resolves to the same node objects as the boxes.
		LineGraphic line = (LineGraphic) connector.getGraphic();
		assertSame(start, line.getStartNode());
		assertSame(end, line.getEndNode());
	}

	@Test
	public void importerAddsNamespaceAndVersionToBareRoot() throws Exception {
		// The root lacks both namespace and version, yet its one shape still imports, keeping ID 5
		// as the node id.
		Diagram diagram = new VisioVDXImporter().importDiagram(stream("<VisioDocument><Pages><Page ID='0'><Shapes>"
				+ "<Shape ID='5' Type='Shape'><XForm><PinX>1</PinX><PinY>1</PinY><Width>1</Width><Height>1</Height><Angle>0</Angle></XForm>"
				+ "<Geom IX='0'><MoveTo IX='1'><X>0</X><Y>0</Y></MoveTo><LineTo IX='2'><X>1</X><Y>1</Y></LineTo></Geom>"
				+ "</Shape></Shapes></Page></Pages></VisioDocument>"), new TransformerOptions());

		assertEquals(1, diagram.getNodes().size());
		assertEquals(Integer.valueOf(5), diagram.getNodes().get(0).getId());
	}

	@Test
	public void importerRefusesVersionBelowVisio2002() throws Exception {
		try {
			// Version 9.0 lies below the supported range, and the exception message names it.
			new VisioVDXImporter().importDiagram(stream("<VisioDocument xmlns='http://schemas.microsoft.com/visio/2003/core' version='9.0'>"
					+ "<Pages><Page ID='0'/></Pages></VisioDocument>"), new TransformerOptions());
			fail("imported a Visio 2000 document");
		}
		catch (ImportVersionException e) {
			assertEquals("Unsupported version: 9.0", e.getMessage());
		}
	}

	private static InputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Compares both coordinates in inches within DELTA.
	 */
	private static void assertPoint(double x, double y, Point point) {
		assertEquals(x, point.getX().getValue(Unit.inch), DELTA);
		assertEquals(y, point.getY().getValue(Unit.inch), DELTA);
	}
}
