/*
 * Holds a placement as separate position, rotation, scale and origin offset, and rebuilds the 2x2
 * matrix from rotation and scale on every use. transform maps a local point outward and
 * inverseTransform maps it back. The 2x2 variants apply only rotation and scale, for vectors and
 * sizes. dot multiplies two matrices and splits the product back into one rotation and one scale.
 * Arithmetic runs in the unit of the point passed in, or of this position for dot, with the
 * rotation read in radians.
 */
package com.solmeno.transform.diagram;

import java.util.List;

/**
 * A 2D placement: a point p maps to position + R(rotation) S(scale) (p + originOffset). The origin
 * offset moves the local pin onto the origin, then the point is scaled, rotated and moved to
 * position. The 2x2 part is R S alone, without any translation.
 */
public class Transform {

	/**
	 * The identity, for comparisons only.
	 */
	public static final Transform IDENTITY = new Transform();

	/**
	 * These defaults form the identity: zero position and offset, zero rotation, unit scale.
	 */
	private Point position = new Point(Unit.pixel);
	private UnitValue rotation = new UnitValue(Unit.degree);
	private Point scale = new Point(1.0, 1.0, Unit.ratio);
	private Point originOffset = new Point(Unit.pixel);
	/**
	 * The lock flags are copied by set, compared by equals and ORed by dot; no arithmetic here
	 * reads them.
	 */
	private boolean xScaleLocked;
	private boolean yScaleLocked;

	public void makeIdentity() {
		// Resets the values but keeps each field's current unit, so a transform held in inches and
		// radians stays in inches and radians.
		position = new Point(position.getX().getUnit());
		rotation = new UnitValue(rotation.getUnit());
		scale = new Point(1.0, 1.0, scale.getX().getUnit());
		originOffset = new Point(originOffset.getX().getUnit());
		xScaleLocked = false;
		yScaleLocked = false;
	}

	public void set(Transform other) {
		position = new Point(other.position);
		rotation = new UnitValue(other.rotation);
		scale = new Point(other.scale);
		originOffset = new Point(other.originOffset);
		xScaleLocked = other.xScaleLocked;
		yScaleLocked = other.yScaleLocked;
	}

	/**
	 * Sets the units the position and origin offset, the rotation and the scale are held in.
	 */
	public void setUnits(Unit positionUnit, Unit rotationUnit, Unit scaleUnit) {
		// changeUnit is called on the stored values themselves, so UnitValues returned earlier by
		// the getters change too.
		position.getX().changeUnit(positionUnit);
		position.getY().changeUnit(positionUnit);
		originOffset.getX().changeUnit(positionUnit);
		originOffset.getY().changeUnit(positionUnit);
		rotation.changeUnit(rotationUnit);
		scale.getX().changeUnit(scaleUnit);
		scale.getY().changeUnit(scaleUnit);
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = new Point(position);
	}

	public UnitValue getRotation() {
		return rotation;
	}

	public void setRotation(UnitValue rotation) {
		this.rotation = new UnitValue(rotation);
	}

	public Point getScale() {
		return scale;
	}

	public void setScale(Point scale) {
		this.scale = new Point(scale);
	}

	public Point getOriginOffset() {
		return originOffset;
	}

	public void setOriginOffset(Point originOffset) {
		this.originOffset = new Point(originOffset);
	}

	public boolean isXScaleLocked() {
		return xScaleLocked;
	}

	public void setXScaleLocked(boolean xScaleLocked) {
		this.xScaleLocked = xScaleLocked;
	}

	public boolean isYScaleLocked() {
		return yScaleLocked;
	}

	public void setYScaleLocked(boolean yScaleLocked) {
		this.yScaleLocked = yScaleLocked;
	}

	/**
	 * The composition this after other: the result maps p to this.transform(other.transform(p)).
	 * The result keeps other's origin offset; a shear that rotation and scale cannot hold is lost.
	 */
	public Transform dot(Transform other) {
		return dot(other, new Transform());
	}

	public Transform dot(Transform other, Transform out) {
		Unit unit = position.getX().getUnit();
		double[] outer = getMatrix();
		double[] inner = other.getMatrix();
		// a, b, c and d are the rows (a b) and (c d) of the product outer times inner.
		double a = outer[0] * inner[0] + outer[1] * inner[2];
		double b = outer[0] * inner[1] + outer[1] * inner[3];
		double c = outer[2] * inner[0] + outer[3] * inner[2];
		double d = outer[2] * inner[1] + outer[3] * inner[3];

		// position = Pa + La (Pb + Oa)
		double px = other.position.getX().getValue(unit) + originOffset.getX().getValue(unit);
		double py = other.position.getY().getValue(unit) + originOffset.getY().getValue(unit);
		Point newPosition = new Point(position.getX().getValue(unit) + outer[0] * px + outer[1] * py,
				position.getY().getValue(unit) + outer[2] * px + outer[3] * py, unit);

		// Of the two rotation/scale pairs that give the same matrix, keep the one nearer the sum
		// of the two rotations (the inner one reversed under a mirror).
		double outerRotation = rotation.getValue(Unit.radian);
		double innerRotation = other.rotation.getValue(Unit.radian);
		// Under a mirror, where this matrix has a negative determinant, the inner rotation turns
		// the other way, so its angle is subtracted.
		double expected = outerRotation + (outer[0] * outer[3] - outer[1] * outer[2] < 0 ? -innerRotation : innerRotation);
		// Equals the result's scaleX times scaleY.
		double determinant = a * d - b * c;
		double length = Math.hypot(a, c);
		double angle;
		double scaleX;
		double scaleY;
		// A zero first column means a zero x scale and leaves atan2 without meaning, so the
		// expected angle is used. scaleY is then read from the second column rotated back by that
		// angle: -sin(angle) b + cos(angle) d.
		if (length == 0.0) {
			angle = expected;
			scaleX = 0.0;
			scaleY = -Math.sin(angle) * b + Math.cos(angle) * d;
		}
		else {
			// The first column of R S is scaleX times (cos, sin) of the angle, so atan2 recovers
			// the angle and the column length is |scaleX|. The flipped angle with a negative
			// scaleX gives the same column, and whichever lies nearer the expected angle wins. A
			// 180-degree turn gives a = -1 and c = 0: pi with scaleX 1 against 0 with scaleX -1,
			// and an expected pi keeps the first.
			angle = Math.atan2(c, a);
			scaleX = length;
			double flipped = Math.atan2(-c, -a);
			if (angleDistance(flipped, expected) < angleDistance(angle, expected)) {
				angle = flipped;
				scaleX = -length;
			}
			// Dividing the determinant by the chosen scaleX gives scaleY its sign, so a mirror
			// lands on y when x stays positive. Any shear in the product is not represented.
			scaleY = determinant / scaleX;
		}

		Transform result = new Transform();
		result.position = newPosition;
		// The angle goes back into this rotation's unit, and the scale takes this scale's unit.
		result.rotation = new UnitValue(Unit.radian.convert(angle, rotation.getUnit()), rotation.getUnit());
		result.scale = new Point(scaleX, scaleY, scale.getX().getUnit());
		result.originOffset = new Point(other.originOffset);
		result.xScaleLocked = xScaleLocked || other.xScaleLocked;
		result.yScaleLocked = yScaleLocked || other.yScaleLocked;
		// The result is built separately and copied into out at the end, so out may be this or
		// other.
		out.set(result);
		return out;
	}

	private static double angleDistance(double first, double second) {
		// IEEEremainder wraps the difference into the range -pi to pi, so angles a full turn apart
		// count as equal: 350 and -10 degrees are 0 apart.
		double difference = Math.IEEEremainder(first - second, 2 * Math.PI);
		return Math.abs(difference);
	}

	public Point transform(Point point) {
		return transform(point, new Point(point.getX().getUnit()));
	}

	public Point transform(Point point, Point out) {
		Unit unit = point.getX().getUnit();
		// The origin offset is added before scaling and rotation. With offset (-5, 0), scale 2 and
		// position (100, 0), the point (5, 0) goes to 100 + 2 * 0 = 100, so that local point lands
		// on the position.
		double x = point.getX().getValue() + originOffset.getX().getValue(unit);
		double y = point.getY().getValue(unit) + originOffset.getY().getValue(unit);
		double[] m = getMatrix();
		// A new point is built and then copied in with setXY, so out may be the input point
		// itself.
		out.setXY(new Point(position.getX().getValue(unit) + m[0] * x + m[1] * y, position.getY().getValue(unit) + m[2] * x + m[3] * y, unit));
		return out;
	}

	public Point transform2x2(Point point) {
		return transform2x2(point, new Point(point.getX().getUnit()));
	}

	public Point transform2x2(Point point, Point out) {
		Unit unit = point.getX().getUnit();
		// No position or offset is applied. A 90-degree rotation maps (1, 0) to (0, 1).
		double x = point.getX().getValue();
		double y = point.getY().getValue(unit);
		double[] m = getMatrix();
		out.setXY(new Point(m[0] * x + m[1] * y, m[2] * x + m[3] * y, unit));
		return out;
	}

	/**
	 * Applies the 2x2 part to every point of the list in place.
	 */
	public void transform2x2(List<Point> points) {
		for (Point point : points) {
			// Each point is its own out; this works because transform2x2 reads both coordinates
			// before calling setXY.
			transform2x2(point, point);
		}
	}

	/**
	 * The inverse of transform(Point): the local point that maps to the given one. A transform
	 * with a zero scale has no inverse and gives NaN coordinates.
	 */
	public Point inverseTransform(Point point) {
		Unit unit = point.getX().getUnit();
		double x = point.getX().getValue() - position.getX().getValue(unit);
		double y = point.getY().getValue(unit) - position.getY().getValue(unit);
		double[] m = getMatrix();
		double determinant = m[0] * m[3] - m[1] * m[2];
		// Inverts the matrix by its adjugate over the determinant, scaleX times scaleY.
		// Subtracting the origin offset afterwards undoes the first step of transform.
		double localX = (m[3] * x - m[1] * y) / determinant;
		double localY = (m[0] * y - m[2] * x) / determinant;
		return new Point(localX - originOffset.getX().getValue(unit), localY - originOffset.getY().getValue(unit), unit);
	}

	/**
	 * The 2x2 matrix R S as {a, b, c, d} for the rows (a b) and (c d).
	 */
	private double[] getMatrix() {
		double angle = rotation.getValue(Unit.radian);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double scaleX = scale.getX().getValue();
		double scaleY = scale.getY().getValue();
		// The columns are scaleX (cos, sin) and scaleY (-sin, cos): each axis is scaled first,
		// then rotated by the angle.
		return new double[] { cos * scaleX, -sin * scaleY, sin * scaleX, cos * scaleY };
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Transform)) {
			return false;
		}
		Transform other = (Transform) object;
		return position.equals(other.position) && rotation.equals(other.rotation) && scale.equals(other.scale)
				&& originOffset.equals(other.originOffset) && xScaleLocked == other.xScaleLocked && yScaleLocked == other.yScaleLocked;
	}

	@Override
	public int hashCode() {
		// Leaves out rotation, origin offset and the locks; equal transforms still hash equal,
		// because equals also compares both parts that are included.
		return position.hashCode() * 31 + scale.hashCode();
	}

	@Override
	public String toString() {
		return "Transform[position=" + position + ", rotation=" + rotation + ", scale=" + scale + ", originOffset=" + originOffset + "]";
	}
}
