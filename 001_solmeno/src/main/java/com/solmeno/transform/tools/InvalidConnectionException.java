package com.solmeno.transform.tools;

import com.solmeno.transform.diagram.scene.Node;

/**
 * A connection could not be made; the node is the line that stays unconnected, when it was found.
 */
public class InvalidConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient Node node;

	public InvalidConnectionException(String message, Node node) {
		super(message);
		this.node = node;
	}

	/**
	 * The affected node, or null.
	 */
	public Node getNode() {
		return node;
	}
}
