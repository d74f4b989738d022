/*
 * Base of all conversion warnings. It holds a fixed message set by the subclass constructor and a
 * node that WarningHandler sets when the warning is raised.
 */
package com.solmeno.transform.warnings.types;

import com.solmeno.transform.diagram.scene.Node;

/**
 * Something a conversion could not carry over exactly, with the node it affects when known.
 */
public abstract class Warning {

	private final String message;
	private Node node;

	protected Warning(String message) {
		this.message = message;
	}

	/**
	 * The affected node, or null.
	 */
	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	@Override
	public String toString() {
		// Prefixes the subclass's simple name, as in MissingKeyWarning: followed by the message,
		// and leaves the node out.
		return getClass().getSimpleName() + ": " + message;
	}
}
