package com.solmeno.transform.tools;

import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.scene.GraphicNode;
import com.solmeno.transform.diagram.scene.Node;

import java.util.List;

/**
 * Binds the start or end of a line to another node. Nodes are found by id anywhere in the diagram,
 * so connections are made once all nodes exist.
 */
public class Connection {

	public enum Type {
		start, end
	}

	private final Type type;
	private final int fromShapeId;
	private final int toShapeId;

	/**
	 * @param type which end of the line is bound
	 * @param fromShapeId the id of the line's node
	 * @param toShapeId the id of the node the line end is bound to
	 */
	public Connection(Type type, int fromShapeId, int toShapeId) {
		this.type = type;
		this.fromShapeId = fromShapeId;
		this.toShapeId = toShapeId;
	}

	public void connect(Diagram diagram) throws InvalidConnectionException {
		Node lineNode = find(diagram.getNodes(), fromShapeId);
		if (!(lineNode instanceof GraphicNode) || !(((GraphicNode) lineNode).getGraphic() instanceof LineGraphic)) {
			throw new InvalidConnectionException(lineNode == null ? "No node has the connector id " + fromShapeId : "The node " + fromShapeId + " is not a line", lineNode);
		}
		Node target = find(diagram.getNodes(), toShapeId);
		if (target == null) {
			throw new InvalidConnectionException("No node has the id " + toShapeId + " to connect line " + fromShapeId + " to", lineNode);
		}
		LineGraphic line = (LineGraphic) ((GraphicNode) lineNode).getGraphic();
		if (type == Type.start) {
			line.setStartNode(target);
		}
		else {
			line.setEndNode(target);
		}
	}

	private static Node find(List<? extends Node> nodes, int id) {
		for (Node node : nodes) {
			if (node.getId() != null && node.getId() == id) {
				return node;
			}
			Node child = find(node.getChildren(), id);
			if (child != null) {
				return child;
			}
		}
		return null;
	}
}
