/*
 * Imports a small left-to-right flowchart and checks node shapes, labels, column layout and link
 * ends. It then checks that text without a flowchart header is refused.
 */
package com.solmeno.transform.mermaid.importer;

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
import java.nio.charset.StandardCharsets;

public class MermaidImportTransformerTest {

	@Test
	public void importsFlowchartInRanks() throws ImportException {
		// The comment and classDef lines add nothing. The six nodes are the boxes A, B and C in
		// order of first mention, then the three links.
		Diagram diagram = read("%% a comment\nflowchart LR\n  A[Start] --> B{Is it?}\n  B -- Yes --> C(Done)\n  B --- A\n  classDef x fill:#f00\n");
		assertEquals(6, diagram.getNodes().size());
		GraphicNode a = (GraphicNode) diagram.getNodes().get(0);
		GraphicNode b = (GraphicNode) diagram.getNodes().get(1);
		GraphicNode c = (GraphicNode) diagram.getNodes().get(2);
		assertEquals("Is it?", text(b));
		// Braces give a diamond and parentheses an ellipse.
		assertEquals("com.solmeno.shape.basic.diamond", b.getGraphic().getProperties().getType());
		assertEquals("com.solmeno.shape.basic.ellipse", c.getGraphic().getProperties().getType());
		// left to right: each link moves one column on, the row stays
		double ax = a.getTransform().getPosition().getX().getValue(Unit.pixel);
		double bx = b.getTransform().getPosition().getX().getValue(Unit.pixel);
		// The spacing between columns is constant: C is as far right of B as B is of A.
		assertEquals(bx - ax, c.getTransform().getPosition().getX().getValue(Unit.pixel) - bx, 1e-9);
		assertEquals(a.getTransform().getPosition().getY(), c.getTransform().getPosition().getY());

		// Links follow the boxes in source order, so index 4 is B -- Yes --> C, with its text
		// taken from between the dashes.
		GraphicNode yes = (GraphicNode) diagram.getNodes().get(4);
		assertEquals("Yes", text(yes));
		assertSame(b, ((LineGraphic) yes.getGraphic()).getStartNode());
		assertSame(c, ((LineGraphic) yes.getGraphic()).getEndNode());
		// Index 5 is B --- A, which ends at A.
		assertSame(a, ((LineGraphic) ((GraphicNode) diagram.getNodes().get(5)).getGraphic()).getEndNode());
	}

	private static String text(GraphicNode node) {
		return ((GraphicNode) node.getChildren().get(0)).getGraphic().toString();
	}

	@Test
	public void textWithoutFlowchartHeaderThrows() {
		// A sequence diagram, links without a header and empty text must all throw
		// ImportException.
		for (String text : new String[] { "sequenceDiagram\nA->>B: hi", "A --> B", "" }) {
			try {
				read(text);
				fail("imported " + text);
			}
			catch (ImportException expected) {
			}
		}
	}

	private static Diagram read(String text) throws ImportException {
		return new MermaidImportTransformer().importDiagram(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new TransformerOptions());
	}
}
