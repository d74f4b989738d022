/*
 * Converts a cubic B-spline with five control points and a middle knot at 0.5 into Bezier control
 * points.
 */
package com.solmeno.transform.tools;

import static org.junit.Assert.assertEquals;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

import java.util.List;

import org.junit.Test;

public class SplineTest {

	@Test
	public void cubicSplineBecomesTwoBezierSegments() {
		Spline spline = new Spline(3);
		double[][] points = { { 0, 0 }, { 0, 2 }, { 2, 2 }, { 4, 2 }, { 4, 0 } };
		for (double[] point : points) {
			spline.addControlPoint(new Point(point[0], point[1], Unit.inch));
		}
		// Nine knots for five points of order 3. Knots 0 and 1 already occur four times, so only
		// 0.5 is inserted, and it is inserted twice.
		for (double knot : new double[] { 0, 0, 0, 0, 0.5, 1, 1, 1, 1 }) {
			spline.addKnot(new UnitValue(knot, Unit.ratio));
		}

		spline.convertToBezier();

		// start, two controls and the joint, then two controls and the end
		double[][] expected = { { 0, 0 }, { 0, 2 }, { 1, 2 }, { 2, 2 }, { 3, 2 }, { 4, 2 }, { 4, 0 } };
		// The first insertion gives (1, 2) and (3, 2), and the second puts the joint at their
		// midpoint (2, 2). The result has 1 + 2 × 3 = 7 points.
		List<Point> result = spline.getControlPoints();
		assertEquals(expected.length, result.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], result.get(i).getX().getValue(Unit.inch), 1e-9);
			assertEquals(expected[i][1], result.get(i).getY().getValue(Unit.inch), 1e-9);
		}
	}
}
