/*
 * Describes a connector as a mutable list of points, with optional rounded corners, optional
 * graphics drawn at each end and the scene nodes its ends attach to. The node references are plain
 * links kept beside the path, and nothing here updates the path when those nodes change.
 */
package com.solmeno.transform.diagram.graphic;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.diagram.scene.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline with optional rounded corners, arrow graphics at its ends, and the nodes its start
 * and end are connected to.
 */
public class LineGraphic extends Graphic {

	/**
	 * Filled in place through getPath; the list itself is never replaced.
	 */
	private final List<Point> path = new ArrayList<Point>();
	private UnitValue cornerRadius;
	private Graphic startGraphic;
	private Graphic endGraphic;
	/**
	 * Both end nodes stay null until they are set.
	 */
	private Node startNode;
	private Node endNode;
	private final LineStyle style = new LineStyle();

	public List<Point> getPath() {
		return path;
	}

	/**
	 * The corner radius, null when the corners are sharp.
	 */
	public UnitValue getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(UnitValue cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public Graphic getStartGraphic() {
		return startGraphic;
	}

	public void setStartGraphic(Graphic startGraphic) {
		this.startGraphic = startGraphic;
	}

	public Graphic getEndGraphic() {
		return endGraphic;
	}

	public void setEndGraphic(Graphic endGraphic) {
		this.endGraphic = endGraphic;
	}

	public Node getStartNode() {
		return startNode;
	}

	public void setStartNode(Node startNode) {
		this.startNode = startNode;
	}

	public Node getEndNode() {
		return endNode;
	}

	public void setEndNode(Node endNode) {
		this.endNode = endNode;
	}

	public LineStyle getStyle() {
		return style;
	}
}
