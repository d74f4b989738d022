package com.solmeno.transform.tools;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.diagram.scene.Node;

import java.util.ArrayList;
import java.util.List;

public class NodeUtil {

	private NodeUtil() {
	}

	/**
	 * Fits each child's bounding box around the points of the node's line, taken into the child's
	 * own frame. A node that is not a line, or has an empty path, is left alone.
	 */
	public static void fitChildrenBoundingBoxes(GraphicNode node) {
		if (!(node.getGraphic() instanceof LineGraphic)) {
			return;
		}
		List<Point> path = ((LineGraphic) node.getGraphic()).getPath();
		if (path.isEmpty()) {
			return;
		}
		for (Node child : node.getChildren()) {
			List<Point> local = new ArrayList<Point>();
			for (Point point : path) {
				local.add(child.getTransform().inverseTransform(point));
			}
			child.getBoundingBox().fit(local);
		}
	}
}
