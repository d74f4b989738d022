/*
 * An ArrayList that also remembers the diagram it belongs to, with the owner fixed when the list
 * is built.
 */
package com.solmeno.transform.diagram.scene;

import com.solmeno.transform.diagram.Diagram;

import java.util.ArrayList;

/**
 * An ordered list of nodes, belonging to a diagram (its top level) or to a node (its children).
 */
public class NodeList<T extends Node> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a list that is serialized and read back has a null owner.
	 */
	private final transient Diagram owner;

	public NodeList(Diagram owner) {
		this.owner = owner;
	}

	/**
	 * The diagram the list was made for, null for a node's children.
	 */
	public Diagram getOwner() {
		return owner;
	}
}
