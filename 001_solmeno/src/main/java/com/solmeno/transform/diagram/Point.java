/*
 * A 2D point or vector whose coordinates are unit values, copied on the way in; getX and getY
 * return the stored values themselves. Pairwise arithmetic combines coordinates through UnitValue
 * operations. Measures such as distance and the perpendicular bisector read both points in the
 * unit of this point's x and return a result in that unit. An out point lets callers reuse
 * storage, and it may be one of the inputs.
 */
package com.solmeno.transform.diagram;

/**
 * A 2D point or vector of two unit values. The coordinates are owned by the point: constructors
 * and setters copy them, and arithmetic returns new points unless an out point is given.
 */
public class Point {

	private UnitValue x;
	private UnitValue y;

	public Point(Unit unit) {
		this(0.0, 0.0, unit);
	}

	public Point(double x, double y, Unit unit) {
		this.x = new UnitValue(x, unit);
		this.y = new UnitValue(y, unit);
	}

	public Point(UnitValue x, UnitValue y) {
		this.x = new UnitValue(x);
		this.y = new UnitValue(y);
	}

	public Point(Point other) {
		this(other.x, other.y);
	}

	public UnitValue getX() {
		return x;
	}

	public UnitValue getY() {
		return y;
	}

	public void setX(UnitValue x) {
		this.x = new UnitValue(x);
	}

	public void setY(UnitValue y) {
		this.y = new UnitValue(y);
	}

	public void setXY(Point point) {
		// Both coordinates are copied, so this point never shares values with the source point.
		UnitValue newX = new UnitValue(point.x);
		this.y = new UnitValue(point.y);
		this.x = newX;
	}

	public Point add(Point other) {
		// The new out point starts at zero in this x's unit; set then replaces both coordinates.
		return add(other, new Point(x.getUnit()));
	}

	public Point add(Point other, Point out) {
		// Both sums are computed before set assigns them, so out may be this or other, as in
		// p.add(q, p).
		out.set(x.add(other.x), y.add(other.y));
		return out;
	}

	public Point subtract(Point other) {
		return subtract(other, new Point(x.getUnit()));
	}

	public Point subtract(Point other, Point out) {
		out.set(x.subtract(other.x), y.subtract(other.y));
		return out;
	}

	/**
	 * Component-wise product.
	 */
	public Point multiply(Point other) {
		return new Point(x.multiply(other.x), y.multiply(other.y));
	}

	/**
	 * Component-wise quotient.
	 */
	public Point divide(Point other) {
		return new Point(x.divide(other.x), y.divide(other.y));
	}

	public Point scale(UnitValue factor) {
		return new Point(x.multiply(factor), y.multiply(factor));
	}

	/**
	 * This vector turned a quarter turn counterclockwise: (x, y) gives (-y, x).
	 */
	public Point perpendicular() {
		// For example, (3, 4) gives (-4, 3).
		return new Point(y.negate(), x);
	}

	/**
	 * The point one unit (of this point's x) from the midpoint of this point and the other, on the
	 * perpendicular bisector, to the right of the direction from this point to the other. Lerping
	 * from the midpoint towards it by a distance d gives the point d away.
	 */
	public Point perpendicularBisector(Point other) {
		Unit unit = x.getUnit();
		double dx = other.x.getValue(unit) - x.getValue();
		double dy = other.y.getValue(unit) - y.getValue(unit);
		double length = Math.hypot(dx, dy);
		Point midpoint = lerp(other, new UnitValue(0.5, Unit.ratio));
		// Shifts the midpoint by the unit normal (dy, -dx) / length. From (0, 0) to (2, 0): dx is
		// 2, dy is 0, the midpoint is (1, 0) and the result is (1, -1). Two identical points give
		// length 0 and NaN coordinates.
		return new Point(midpoint.x.getValue(unit) + dy / length, midpoint.y.getValue(unit) - dx / length, unit);
	}

	public Point lerp(Point to, UnitValue t) {
		return new Point(x.lerp(to.x, t), y.lerp(to.y, t));
	}

	public UnitValue distance(Point other) {
		Unit unit = x.getUnit();
		double dx = other.x.getValue(unit) - x.getValue();
		double dy = other.y.getValue(unit) - y.getValue(unit);
		// hypot avoids intermediate overflow; from (0, 0) to (3, 4) gives 5.
		return new UnitValue(Math.hypot(dx, dy), unit);
	}

	/**
	 * Rounds down each coordinate in the unit of the given point's coordinates.
	 */
	public Point floor(Point unitPoint) {
		Unit unitX = unitPoint.x.getUnit();
		Unit unitY = unitPoint.y.getUnit();
		// Each axis uses its own unit, so x and y can come out in different units; in the same
		// unit, (1.5, -1.5) floors to (1, -2).
		return new Point(new UnitValue(Math.floor(x.getValue(unitX)), unitX), new UnitValue(Math.floor(y.getValue(unitY)), unitY));
	}

	/**
	 * Rounds up each coordinate in the unit of the given point's coordinates.
	 */
	public Point ceil(Point unitPoint) {
		Unit unitX = unitPoint.x.getUnit();
		Unit unitY = unitPoint.y.getUnit();
		return new Point(new UnitValue(Math.ceil(x.getValue(unitX)), unitX), new UnitValue(Math.ceil(y.getValue(unitY)), unitY));
	}

	/**
	 * False when a coordinate is NaN or infinite.
	 */
	public boolean isValid() {
		// Each coordinate's stored value is checked without conversion.
		return isFinite(x.getValue()) && isFinite(y.getValue());
	}

	private static boolean isFinite(double value) {
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}

	/**
	 * Stores the given values without copying, unlike the public setters.
	 */
	private void set(UnitValue newX, UnitValue newY) {
		this.x = newX;
		this.y = newY;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Point)) {
			return false;
		}
		Point other = (Point) object;
		return x.equals(other.x) && y.equals(other.y);
	}

	@Override
	public int hashCode() {
		// Matches equals, which compares the same two coordinates.
		return x.hashCode() * 31 + y.hashCode();
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
