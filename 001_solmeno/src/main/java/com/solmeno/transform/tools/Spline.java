package com.solmeno.transform.tools;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A B-spline of the given order (its degree) with n control points and n + order + 1 knots. The
 * curve runs over the knots from index order to index n. Weights are not held, so a NURBS is drawn
 * as its plain B-spline.
 */
public class Spline {

	private final int order;
	private List<Point> controlPoints = new ArrayList<Point>();
	private List<Double> knots = new ArrayList<Double>();

	public Spline(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	public void addControlPoint(Point point) {
		controlPoints.add(point);
	}

	public void addKnot(UnitValue knot) {
		knots.add(knot.getValue(Unit.ratio));
	}

	public List<Point> getControlPoints() {
		return controlPoints;
	}

	/**
	 * Replaces the control points with those of the Bezier segments of the curve, by inserting
	 * every knot of the curve's range until it occurs order times. The result is the first
	 * segment's start followed by order points per segment (for order 3: two controls and the
	 * end). A spline whose knots do not match its control points, or whose range is empty, is left
	 * as it is.
	 */
	public void convertToBezier() {
		int n = controlPoints.size();
		if (order < 1 || n <= order || knots.size() != n + order + 1) {
			return;
		}
		double start = knots.get(order);
		double end = knots.get(n);
		if (!(start < end)) {
			return;
		}

		List<Double> values = new ArrayList<Double>();
		for (double knot : knots) {
			if (knot >= start && knot <= end && !values.contains(knot)) {
				values.add(knot);
			}
		}
		for (double value : values) {
			while (multiplicity(value) < order) {
				insertKnot(value);
			}
		}

		List<Point> bezier = new ArrayList<Point>();
		for (int j = 0; j < values.size() - 1; j++) {
			int span = knots.lastIndexOf(values.get(j));
			int first = j == 0 ? span - order : span - order + 1;
			for (int i = first; i <= span; i++) {
				bezier.add(controlPoints.get(i));
			}
		}
		controlPoints = bezier;
	}

	private int multiplicity(double value) {
		int count = 0;
		for (double knot : knots) {
			if (knot == value) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Boehm's insertion of one knot; the curve does not change.
	 */
	private void insertKnot(double value) {
		int n = controlPoints.size();
		int span = order;
		for (int k = order; k < n; k++) {
			if (knots.get(k) <= value && knots.get(k) < knots.get(k + 1)) {
				span = k;
			}
		}
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i <= n; i++) {
			if (i <= span - order) {
				points.add(controlPoints.get(i));
			}
			else if (i > span) {
				points.add(controlPoints.get(i - 1));
			}
			else {
				double denominator = knots.get(i + order) - knots.get(i);
				double alpha = denominator == 0 ? 0 : (value - knots.get(i)) / denominator;
				points.add(controlPoints.get(i - 1).lerp(controlPoints.get(i), new UnitValue(alpha, Unit.ratio)));
			}
		}
		controlPoints = points;
		knots.add(span + 1, value);
	}
}
