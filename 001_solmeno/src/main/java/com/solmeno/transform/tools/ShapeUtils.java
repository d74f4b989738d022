package com.solmeno.transform.tools;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle, ellipse, ray and fillet geometry for the geometry converters. Results are in the unit of
 * the first point argument; angles are in radians. "Above" means to the left of the direction from
 * the first point to the second, in y-up coordinates.
 */
public class ShapeUtils {

	/**
	 * The trimmed ends of two segments that meet at a rounded corner, and the centre of the arc
	 * between them.
	 */
	public static class Fillet {
		public Point endSegment1;
		public Point startSegment2;
		public Point arcCenter;
	}

	private ShapeUtils() {
	}

	/**
	 * True when c lies to the left of the line from a to b.
	 */
	public static boolean isAbove(Point a, Point b, Point c) {
		Unit unit = a.getX().getUnit();
		double[] pa = xy(a, unit);
		double[] pb = xy(b, unit);
		double[] pc = xy(c, unit);
		return (pb[0] - pa[0]) * (pc[1] - pa[1]) - (pb[1] - pa[1]) * (pc[0] - pa[0]) > 0;
	}

	/**
	 * The centre of the circle through three points; NaN or infinite coordinates when they are on
	 * one line.
	 */
	public static Point getCircleCenter(Point p1, Point p2, Point p3) {
		Unit unit = p1.getX().getUnit();
		double[] center = circleCenter(xy(p1, unit), xy(p2, unit), xy(p3, unit));
		return new Point(center[0], center[1], unit);
	}

	/**
	 * The crossing of the line through p1 and p2 with the line through p3 and p4. Parallel lines
	 * give the midpoint of p1 and p3.
	 */
	public static Point getRayIntersection(Point p1, Point p2, Point p3, Point p4) {
		Unit unit = p1.getX().getUnit();
		double[] a = xy(p1, unit);
		double[] b = xy(p2, unit);
		double[] c = xy(p3, unit);
		double[] d = xy(p4, unit);
		double rx = b[0] - a[0];
		double ry = b[1] - a[1];
		double sx = d[0] - c[0];
		double sy = d[1] - c[1];
		double denominator = rx * sy - ry * sx;
		if (Math.abs(denominator) < 1e-12) {
			return new Point((a[0] + c[0]) / 2, (a[1] + c[1]) / 2, unit);
		}
		double t = ((c[0] - a[0]) * sy - (c[1] - a[1]) * sx) / denominator;
		return new Point(a[0] + t * rx, a[1] + t * ry, unit);
	}

	/**
	 * The half extents of the ellipse whose two semi-axes end at p1 and p2: for axis-aligned axes
	 * the two radii. Axes on one line give NaN.
	 */
	public static Point getEllipseRadius(Point center, Point p1, Point p2) {
		Unit unit = center.getX().getUnit();
		double[] c = xy(center, unit);
		double[] a = xy(p1, unit);
		double[] b = xy(p2, unit);
		double ux = a[0] - c[0];
		double uy = a[1] - c[1];
		double vx = b[0] - c[0];
		double vy = b[1] - c[1];
		if (Math.abs(ux * vy - uy * vx) < 1e-12) {
			return new Point(Double.NaN, Double.NaN, unit);
		}
		return new Point(Math.hypot(ux, vx), Math.hypot(uy, vy), unit);
	}

	/**
	 * The radii of the ellipse around center through point, whose x axis lies at xAxisAngle and
	 * whose x radius is aspectRatio times its y radius.
	 */
	public static Point getEllipseRadius(Point center, Point point, UnitValue xAxisAngle, UnitValue aspectRatio) {
		Unit unit = center.getX().getUnit();
		double[] c = xy(center, unit);
		double[] q = rotate(xy(point, unit)[0] - c[0], xy(point, unit)[1] - c[1], -xAxisAngle.getValue(Unit.radian));
		double aspect = aspectRatio.getValue(Unit.ratio);
		double radiusX = Math.hypot(q[0], q[1] * aspect);
		return new Point(radiusX, radiusX / aspect, unit);
	}

	/**
	 * The centre of the ellipse through three points, with its x axis at xAxisAngle and its x
	 * radius aspectRatio times its y radius: the circle centre once the ellipse is turned onto the
	 * axes and stretched round.
	 */
	public static Point getEllipseCenter(Point p1, Point p2, Point p3, UnitValue xAxisAngle, UnitValue aspectRatio) {
		Unit unit = p1.getX().getUnit();
		double angle = xAxisAngle.getValue(Unit.radian);
		double aspect = aspectRatio.getValue(Unit.ratio);
		double[][] points = { xy(p1, unit), xy(p2, unit), xy(p3, unit) };
		for (int i = 0; i < points.length; i++) {
			points[i] = rotate(points[i][0], points[i][1], -angle);
			points[i][1] *= aspect;
		}
		double[] center = circleCenter(points[0], points[1], points[2]);
		center = rotate(center[0], center[1] / aspect, angle);
		return new Point(center[0], center[1], unit);
	}

	/**
	 * The parametric angle of each point on the ellipse with the given radii, centre and axis
	 * angle.
	 */
	public static List<UnitValue> getAnglesOnEllipse(List<Point> points, Point radius, Point center, UnitValue xAxisAngle) {
		Unit unit = center.getX().getUnit();
		double[] c = xy(center, unit);
		double[] r = xy(radius, unit);
		List<UnitValue> angles = new ArrayList<UnitValue>();
		for (Point point : points) {
			double[] p = xy(point, unit);
			double[] q = rotate(p[0] - c[0], p[1] - c[1], -xAxisAngle.getValue(Unit.radian));
			angles.add(new UnitValue(Math.atan2(q[1] / r[1], q[0] / r[0]), Unit.radian));
		}
		return angles;
	}

	/**
	 * The sweep from start to end: clockwise (negative) when the arc bulges above its chord,
	 * counterclockwise (positive) otherwise.
	 */
	public static UnitValue getDeltaAngle(UnitValue start, UnitValue end, boolean isAbove) {
		double delta = end.getValue(Unit.radian) - start.getValue(Unit.radian);
		double fullTurn = 2 * Math.PI;
		delta = delta % fullTurn;
		if (isAbove && delta > 0) {
			delta -= fullTurn;
		}
		else if (!isAbove && delta < 0) {
			delta += fullTurn;
		}
		return new UnitValue(delta, Unit.radian);
	}

	/**
	 * Evenly spaced points on the unit circle from start over delta, both ends included.
	 */
	public static List<Point> generatePointsOnUnitCircle(UnitValue start, UnitValue delta, int samples) {
		double startAngle = start.getValue(Unit.radian);
		double deltaAngle = delta.getValue(Unit.radian);
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < samples; i++) {
			double angle = samples > 1 ? startAngle + deltaAngle * i / (samples - 1) : startAngle;
			points.add(new Point(Math.cos(angle), Math.sin(angle), Unit.ratio));
		}
		return points;
	}

	/**
	 * Rounds the corner at corner between the segments from start and to end with an arc of the
	 * given radius. Null when the segments are on one line or too short for the arc.
	 */
	public static Fillet fillet(Point start, Point corner, Point end, UnitValue radius) {
		Unit unit = corner.getX().getUnit();
		double[] c = xy(corner, unit);
		double[] a = xy(start, unit);
		double[] b = xy(end, unit);
		double length1 = Math.hypot(a[0] - c[0], a[1] - c[1]);
		double length2 = Math.hypot(b[0] - c[0], b[1] - c[1]);
		if (length1 == 0 || length2 == 0) {
			return null;
		}
		double[] u = { (a[0] - c[0]) / length1, (a[1] - c[1]) / length1 };
		double[] v = { (b[0] - c[0]) / length2, (b[1] - c[1]) / length2 };
		double cos = Math.max(-1.0, Math.min(1.0, u[0] * v[0] + u[1] * v[1]));
		double halfAngle = Math.acos(cos) / 2;
		if (halfAngle < 1e-9 || Math.PI / 2 - halfAngle < 1e-9) {
			return null;
		}
		double r = radius.getValue(unit);
		double tangentLength = r / Math.tan(halfAngle);
		double tolerance = 1e-9 * Math.max(length1, length2);
		if (tangentLength > length1 + tolerance || tangentLength > length2 + tolerance) {
			return null;
		}
		double bisectorX = u[0] + v[0];
		double bisectorY = u[1] + v[1];
		double bisectorLength = Math.hypot(bisectorX, bisectorY);
		double centerDistance = r / Math.sin(halfAngle);

		Fillet fillet = new Fillet();
		fillet.endSegment1 = new Point(c[0] + u[0] * tangentLength, c[1] + u[1] * tangentLength, unit);
		fillet.startSegment2 = new Point(c[0] + v[0] * tangentLength, c[1] + v[1] * tangentLength, unit);
		fillet.arcCenter = new Point(c[0] + bisectorX / bisectorLength * centerDistance, c[1] + bisectorY / bisectorLength * centerDistance, unit);
		return fillet;
	}

	private static double[] xy(Point point, Unit unit) {
		return new double[] { point.getX().getValue(unit), point.getY().getValue(unit) };
	}

	private static double[] rotate(double x, double y, double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		return new double[] { cos * x - sin * y, sin * x + cos * y };
	}

	private static double[] circleCenter(double[] a, double[] b, double[] c) {
		double d = 2 * (a[0] * (b[1] - c[1]) + b[0] * (c[1] - a[1]) + c[0] * (a[1] - b[1]));
		double a2 = a[0] * a[0] + a[1] * a[1];
		double b2 = b[0] * b[0] + b[1] * b[1];
		double c2 = c[0] * c[0] + c[1] * c[1];
		double x = (a2 * (b[1] - c[1]) + b2 * (c[1] - a[1]) + c2 * (a[1] - b[1])) / d;
		double y = (a2 * (c[0] - b[0]) + b2 * (a[0] - c[0]) + c2 * (b[0] - a[0])) / d;
		return new double[] { x, y };
	}
}
