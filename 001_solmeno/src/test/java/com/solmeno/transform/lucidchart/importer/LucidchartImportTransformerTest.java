/*
 * Imports one JSON page with two shapes and a line, first as raw bytes and then inside a zip
 * archive, and runs the same check on both. A further test feeds input that must be refused.
 */
package com.solmeno.transform.lucidchart.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.importer.ImportException;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LucidchartImportTransformerTest {

	private static final String DOCUMENT = "{\"version\":1,\"pages\":[{\"id\":\"p1\",\"shapes\":["
			+ "{\"id\":\"s1\",\"type\":\"rectangle\",\"boundingBox\":{\"x\":100,\"y\":50,\"w\":160,\"h\":80},\"text\":\"Order\"},"
			+ "{\"id\":\"s2\",\"type\":\"circle\",\"boundingBox\":{\"x\":400,\"y\":50,\"w\":80,\"h\":80},\"text\":\"<b>Ship</b>\"}],"
			+ "\"lines\":[{\"id\":\"l1\",\"lineType\":\"straight\","
			+ "\"endpoint1\":{\"type\":\"shapeEndpoint\",\"style\":\"none\",\"shapeId\":\"s1\",\"position\":{\"x\":1,\"y\":0.5}},"
			+ "\"endpoint2\":{\"type\":\"shapeEndpoint\",\"style\":\"arrow\",\"shapeId\":\"s2\",\"position\":{\"x\":0,\"y\":0.5}},"
			+ "\"text\":[{\"text\":\"then\",\"position\":0.5,\"side\":\"middle\"}]}]}]}";

	@Test
	public void importsDocumentAloneOrZipped() throws Exception {
		check(read(DOCUMENT.getBytes(StandardCharsets.UTF_8)));

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("data/readme.txt"));
			out.putNextEntry(new ZipEntry("document.json"));
			out.write(DOCUMENT.getBytes(StandardCharsets.UTF_8));
		}
		check(read(zip.toByteArray()));
	}

	private static void check(Diagram diagram) {
		assertEquals(3, diagram.getNodes().size());
		GraphicNode order = (GraphicNode) diagram.getNodes().get(0);
		GraphicNode ship = (GraphicNode) diagram.getNodes().get(1);
		GraphicNode line = (GraphicNode) diagram.getNodes().get(2);
		assertEquals("Order", text(order));
		// The bold markup around Ship is dropped from the label.
		assertEquals("Ship", text(ship));
		assertEquals("then", text(line));
		// A circle becomes the library ellipse.
		assertEquals("com.solmeno.shape.basic.ellipse", ship.getGraphic().getProperties().getType());
		// Positions are centres: 100 + 160 / 2 = 180, with the bounding box values taken as
		// pixels.
		assertEquals(180.0, order.getTransform().getPosition().getX().getValue(Unit.pixel), 1e-9);
		assertEquals(160.0, order.getBoundingBox().getDimensions().getX().getValue(Unit.pixel), 1e-9);
		// The endpoint shapeIds s1 and s2 resolve to the same node objects as the shapes.
		assertSame(order, ((LineGraphic) line.getGraphic()).getStartNode());
		assertSame(ship, ((LineGraphic) line.getGraphic()).getEndNode());
	}

	private static String text(GraphicNode node) {
		return ((GraphicNode) node.getChildren().get(0)).getGraphic().toString();
	}

	@Test
	public void malformedDocumentsThrow() {
		// Refused inputs are truncated JSON, a document with no pages, bytes starting with PK that
		// are not a zip, and a shape with only an id. The AssertionError from fail is not caught.
		for (String document : new String[] { "{\"pages\": [", "{\"pages\":[]}", "PK not a zip", "{\"pages\":[{\"shapes\":[{\"id\":\"s\"}]}]}" }) {
			try {
				read(document.getBytes(StandardCharsets.UTF_8));
				fail("imported " + document);
			}
			catch (ImportException expected) {
			}
		}
	}

	private static Diagram read(byte[] data) throws ImportException {
		// Reads the bytes with default options.
		return new LucidchartImportTransformer().importDiagram(new ByteArrayInputStream(data), new TransformerOptions());
	}
}
