/*
 * The in-memory result of an import: a node list created with this diagram, a store of embedded
 * graphics, display and print settings, and the canvas size. The list, store and settings exist
 * from construction and are returned live for an importer to fill. Only the canvas size starts
 * unset.
 */
package com.solmeno.transform.diagram;

import com.solmeno.transform.diagram.scene.Node;
import com.solmeno.transform.diagram.scene.NodeList;

/**
 * An imported diagram: the top-level nodes, the graphics stored with it, the canvas size and the
 * display and print settings.
 */
public class Diagram {

	/**
	 * The display and print settings.
	 */
	public static class Properties {
		private final DisplayProperties displayProperties = new DisplayProperties();
		private final PrintProperties printProperties = new PrintProperties();

		public DisplayProperties getDisplayProperties() {
			return displayProperties;
		}

		public PrintProperties getPrintProperties() {
			return printProperties;
		}
	}

	/**
	 * Whether grid lines are shown; on by default.
	 */
	public static class DisplayProperties {
		private boolean gridLines = true;

		public boolean isGridLines() {
			return gridLines;
		}

		public void setGridLines(boolean gridLines) {
			this.gridLines = gridLines;
		}
	}

	/**
	 * Page orientation; portrait by default.
	 */
	public static class PrintProperties {
		private boolean portrait = true;

		public boolean isPortrait() {
			return portrait;
		}

		public void setPortrait(boolean portrait) {
			this.portrait = portrait;
		}
	}

	/**
	 * The node list is given a reference to this diagram when it is created.
	 */
	private final NodeList<Node> nodes = new NodeList<Node>(this);
	private final EmbeddedResources embeddedResources = new EmbeddedResources();
	private final Properties properties = new Properties();
	private Point canvasSize;

	public NodeList<Node> getNodes() {
		return nodes;
	}

	public EmbeddedResources getEmbeddedResources() {
		return embeddedResources;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * The page size, null until an importer sets it.
	 */
	public Point getCanvasSize() {
		return canvasSize;
	}

	public void setCanvasSize(Point canvasSize) {
		// Stores a copy, so later changes to the caller's point do not move the canvas; a null
		// argument fails in the Point copy constructor.
		this.canvasSize = new Point(canvasSize);
	}
}
