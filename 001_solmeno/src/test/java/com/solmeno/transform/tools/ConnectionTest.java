/*
 * Builds a diagram with a line node (id 1) inside a group and a shape node (id 2) at top level. It
 * then binds line ends by id and checks the refusals.
 */
package com.solmeno.transform.tools;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.diagram.scene.GroupNode;

import org.junit.Test;

public class ConnectionTest {

	@Test
	public void bindsLineEndToNodeByIdAndRefusesUnknownId() throws InvalidConnectionException {
		Diagram diagram = new Diagram();
		GroupNode group = new GroupNode();
		GraphicNode line = new GraphicNode();
		line.setId(1);
		LineGraphic lineGraphic = new LineGraphic();
		line.setGraphic(lineGraphic);
		group.getChildren().add(line);
		GraphicNode box = new GraphicNode();
		box.setId(2);
		box.setGraphic(new ShapeGraphic());
		diagram.getNodes().add(group);
		diagram.getNodes().add(box);

		// The line is found inside the group, and only its end is set.
		new Connection(Connection.Type.end, 1, 2).connect(diagram);
		assertSame(box, lineGraphic.getEndNode());
		assertNull(lineGraphic.getStartNode());

		try {
			// An unknown target id fails with the line node attached to the exception.
			new Connection(Connection.Type.start, 1, 99).connect(diagram);
			fail("connected to a missing node");
		}
		catch (InvalidConnectionException e) {
			assertSame(line, e.getNode());
		}
		try {
			// Id 2 names a shape, not a line, so the exception carries the box.
			new Connection(Connection.Type.start, 2, 1).connect(diagram);
			fail("a box was connected as a line");
		}
		catch (InvalidConnectionException e) {
			assertSame(box, e.getNode());
		}
	}
}
