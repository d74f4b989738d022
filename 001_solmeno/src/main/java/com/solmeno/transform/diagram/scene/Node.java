/*
 * Base for all scene nodes. Its transform, bounding box and children list are made with the node
 * and only ever changed in place, never replaced.
 */
package com.solmeno.transform.diagram.scene;

import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Transform;

/**
 * A node of the scene: a transform placing it in its parent, a local bounding box, an optional id
 * (the source shape's id, used to attach connectors), a drawing order and child nodes.
 */
public abstract class Node {

	/**
	 * Boxed so that it can be null; setNoId brings it back to that state.
	 */
	private Integer id;
	private int order;
	private final Transform transform = new Transform();
	private final BoundingBox boundingBox = new BoundingBox();
	/**
	 * A children list gets a null owner, which is how a NodeList tells a node's children from a
	 * diagram's top level.
	 */
	private final NodeList<Node> children = new NodeList<Node>(null);

	/**
	 * The id, or null when the node has none.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNoId() {
		this.id = null;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Transform getTransform() {
		return transform;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

	public NodeList<Node> getChildren() {
		return children;
	}
}
