/*
 * Stamps each warning with a node and writes it to the debug log, and writes recovered runtime
 * exceptions with their stack trace at warn level; nothing is kept. Callers push a node before
 * working on it and pop it afterwards, so that warn(Warning) charges the innermost node. With an
 * empty stack, peek gives null and the warning has no node.
 */
package com.solmeno.transform.warnings;

import com.solmeno.transform.diagram.scene.Node;
import com.solmeno.transform.warnings.types.Warning;

import java.util.ArrayDeque;
import java.util.Deque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the warnings of one conversion and the runtime exceptions it recovered from. Warnings
 * given without a node are charged to the node on top of the affected-node stack.
 */
public class WarningHandler {

	private static final Logger logger = LoggerFactory.getLogger(WarningHandler.class);

	private final Deque<Node> affectedNodes = new ArrayDeque<Node>();

	public void warn(Warning warning) {
		warn(warning, affectedNodes.peek());
	}

	public void warn(Warning warning, Node node) {
		warning.setNode(node);
		logger.debug("{}", warning);
	}

	public void handleException(RuntimeException exception) {
		logger.warn("Part of the conversion failed and was skipped", exception);
	}

	public void pushAffectedNode(Node node) {
		affectedNodes.push(node);
	}

	/**
	 * Removes the top of the stack; an empty stack is left alone.
	 */
	public void popAffectedNode() {
		affectedNodes.poll();
	}
}
