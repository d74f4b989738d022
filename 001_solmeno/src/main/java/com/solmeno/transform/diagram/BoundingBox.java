/*
 * An axis-aligned box held as min and max points that it owns: constructors and setters copy the
 * points, but getMin and getMax return the stored ones. grow widens the box to take in points. fit
 * restarts from a first point and grows over all of them. applyTransform maps the four corners and
 * fits them, so a rotated box becomes its axis-aligned hull. Grown results are built in the unit
 * of min's x coordinate.
 */
package com.solmeno.transform.diagram;

import java.util.Arrays;
import java.util.List;

/**
 * An axis-aligned box from min to max. A new box is the empty box at the origin, so growing it by a
 * size gives the box from the origin to that size; fit replaces the box with the points' bounds.
 */
public class BoundingBox {

	private Point min;
	private Point max;

	public BoundingBox() {
		// The default box is zero-sized at the origin, so growing it always keeps the origin
		// inside: growing by (10, 5) gives (0, 0)-(10, 5).
		this(new Point(Unit.pixel), new Point(Unit.pixel));
	}

	public BoundingBox(BoundingBox other) {
		// Passes through the copying constructor, so the two boxes share no points.
		this(other.min, other.max);
	}

	public BoundingBox(Point min, Point max) {
		this.min = new Point(min);
		this.max = new Point(max);
	}

	public Point getMin() {
		return min;
	}

	public Point getMax() {
		return max;
	}

	public void setMin(Point min) {
		this.min = new Point(min);
	}

	public void setMax(Point max) {
		this.max = new Point(max);
	}

	public void setMinMax(BoundingBox other) {
		setMin(other.min);
		setMax(other.max);
	}

	/**
	 * The size, max minus min.
	 */
	public Point getDimensions() {
		// For the default box this is (0, 0).
		return max.subtract(min);
	}

	public void fit(Point[] points) {
		fit(Arrays.asList(points));
	}

	/**
	 * Replaces the box with the bounds of the points, in the unit of the first one. An empty list
	 * leaves the box unchanged.
	 */
	public void fit(List<Point> points) {
		if (points.isEmpty()) {
			return;
		}
		Point first = points.get(0);
		// Starts from the first point with its y put in x's unit, so the box uses one unit
		// throughout. grow then folds in every point; repeating the first point changes nothing.
		min = new Point(first.getX(), new UnitValue(first.getY().getValue(first.getX().getUnit()), first.getX().getUnit()));
		max = new Point(min);
		grow(points);
	}

	public void grow(Point point) {
		Unit unit = min.getX().getUnit();
		double x = point.getX().getValue(unit);
		double y = point.getY().getValue(unit);
		// Each step builds new points, so a point obtained earlier from getMin or getMax keeps the
		// old corner.
		min = new Point(Math.min(min.getX().getValue(), x), Math.min(min.getY().getValue(unit), y), unit);
		max = new Point(Math.max(max.getX().getValue(unit), x), Math.max(max.getY().getValue(unit), y), unit);
	}

	public void grow(List<Point> points) {
		for (Point point : points) {
			grow(point);
		}
	}

	/**
	 * Growing by the other box's min and max is enough, because a box is the hull of those two
	 * corners.
	 */
	public void grow(BoundingBox other) {
		grow(other.min);
		grow(other.max);
	}

	/**
	 * Replaces the box with the bounds of its four transformed corners.
	 */
	public void applyTransform(Transform transform) {
		Point[] corners = getCorners();
		for (Point corner : corners) {
			// The corners are fresh copies, so transforming them in place leaves min and max alone
			// until fit replaces them. For example, a 2 by 1 box at the origin turned 90 degrees
			// gives corners (0,0), (-1,2), (-1,0) and (0,2), a hull 1 wide and 2 tall.
			transform.transform(corner, corner);
		}
		fit(corners);
	}

	/**
	 * Like applyTransform, with the 2x2 part only.
	 */
	public void applyTransform2x2(Transform transform) {
		Point[] corners = getCorners();
		for (Point corner : corners) {
			transform.transform2x2(corner, corner);
		}
		fit(corners);
	}

	private Point[] getCorners() {
		// Both mixed corners are included because, under rotation, any corner can become an
		// extreme.
		return new Point[] { new Point(min), new Point(max), new Point(min.getX(), max.getY()), new Point(max.getX(), min.getY()) };
	}

	@Override
	public String toString() {
		return "BoundingBox[" + min + " - " + max + "]";
	}
}
