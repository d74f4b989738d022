package com.solmeno.transform.warnings;

import com.solmeno.transform.diagram.scene.Node;
import com.solmeno.transform.warnings.types.Warning;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the warnings of one conversion and the runtime exceptions it recovered from. Warnings
 * given without a node are charged to the node on top of the affected-node stack.
 */
public class WarningHandler {

	private static final Logger logger = LoggerFactory.getLogger(WarningHandler.class);

	private final List<Warning> warnings = new ArrayList<Warning>();
	private final List<RuntimeException> exceptions = new ArrayList<RuntimeException>();
	private final Deque<Node> affectedNodes = new ArrayDeque<Node>();

	public void warn(Warning warning) {
		warn(warning, affectedNodes.peek());
	}

	public void warn(Warning warning, Node node) {
		warning.setNode(node);
		warnings.add(warning);
		logger.debug("{}", warning);
	}

	public void handleException(RuntimeException exception) {
		exceptions.add(exception);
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

	public List<Warning> getWarnings() {
		return Collections.unmodifiableList(warnings);
	}

	public List<RuntimeException> getExceptions() {
		return Collections.unmodifiableList(exceptions);
	}
}
