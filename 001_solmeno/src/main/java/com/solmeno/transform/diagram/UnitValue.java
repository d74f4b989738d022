/*
 * Holds a double with a Unit and does arithmetic without changing either operand. Each operation
 * converts the other operand into this value's unit through Unit.convert and returns a new
 * UnitValue. Only the setters and changeUnit change a value in place, so a UnitValue shared
 * between styles changes everywhere it is referenced. Comparison and equality are also worked out
 * in this value's unit, and equality allows for conversion rounding.
 */
package com.solmeno.transform.diagram;

/**
 * A number with a unit. Arithmetic returns new values and converts the other operand into this
 * value's unit when both are of the same kind; a ratio operand scales without changing the unit.
 */
public class UnitValue implements Comparable<UnitValue> {

	/**
	 * Relative tolerance for equals, scaled by the larger magnitude but never below an absolute
	 * 1e-9 near zero.
	 */
	private static final double EPSILON = 1e-9;

	private double value;
	private Unit unit;

	public UnitValue(Unit unit) {
		this(0.0, unit);
	}

	public UnitValue(double value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}

	public UnitValue(UnitValue other) {
		this(other.value, other.unit);
	}

	public double getValue() {
		return value;
	}

	/**
	 * Converts from this unit into the given one without changing the stored value.
	 */
	public double getValue(Unit unit) {
		return this.unit.convert(value, unit);
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setValue(double value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}

	public Unit getUnit() {
		return unit;
	}

	/**
	 * Converts this value in place to the given unit.
	 */
	public void changeUnit(Unit unit) {
		value = this.unit.convert(value, unit);
		this.unit = unit;
	}

	public UnitValue add(UnitValue other) {
		return new UnitValue(value + other.getValue(unit), unit);
	}

	public UnitValue subtract(UnitValue other) {
		return new UnitValue(value - other.getValue(unit), unit);
	}

	/**
	 * A ratio times a length is a length; otherwise the result keeps this value's unit.
	 */
	public UnitValue multiply(UnitValue other) {
		// Only a scalar on the left with a non-scalar on the right takes the other's unit: a
		// scalar 2 times 3 inch gives 6 inch.
		if (unit.isScalar() && !other.unit.isScalar()) {
			return new UnitValue(value * other.value, other.unit);
		}
		return new UnitValue(value * other.getValue(unit), unit);
	}

	/**
	 * Dividing by a value of the same kind gives a ratio; dividing by a ratio keeps this unit.
	 */
	public UnitValue divide(UnitValue other) {
		if (other.unit.isScalar()) {
			// A scalar divisor's raw value is used without conversion, so 6 inch divided by a
			// scalar 2 gives 3 inch.
			return new UnitValue(value / other.value, unit);
		}
		// The divisor is converted into this unit first, so the quotient is a plain number; a zero
		// divisor gives infinity or NaN, not an exception.
		return new UnitValue(value / other.getValue(unit), Unit.ratio);
	}

	public UnitValue negate() {
		return new UnitValue(-value, unit);
	}

	public UnitValue absoluteValue() {
		return new UnitValue(Math.abs(value), unit);
	}

	/**
	 * Linear interpolation from this value to the other by the ratio t.
	 */
	public UnitValue lerp(UnitValue to, UnitValue t) {
		// t is read as a ratio, so t = 0.25 from 0 to 8 gives 2; a t outside 0..1 extrapolates.
		double fraction = t.getValue(Unit.ratio);
		return new UnitValue(value + (to.getValue(unit) - value) * fraction, unit);
	}

	/**
	 * The one of the given values nearest to this value; the first wins a tie.
	 */
	public UnitValue closest(UnitValue a, UnitValue b, UnitValue c) {
		UnitValue result = a;
		// Distances are measured in this value's unit, so candidates in other convertible units
		// compare fairly.
		double best = Math.abs(a.getValue(unit) - value);
		for (UnitValue candidate : new UnitValue[] { b, c }) {
			double distance = Math.abs(candidate.getValue(unit) - value);
			if (distance < best) {
				best = distance;
				result = candidate;
			}
		}
		return result;
	}

	@Override
	public int compareTo(UnitValue other) {
		return Double.compare(value, other.getValue(unit));
	}

	/**
	 * Values of the same kind are equal when they differ by a rounding error after conversion.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof UnitValue)) {
			return false;
		}
		UnitValue other = (UnitValue) object;
		// Values whose units cannot be converted into each other are never equal, even when both
		// are zero.
		if (!unit.isConvertible(other.unit)) {
			return false;
		}
		double otherValue = other.getValue(unit);
		// For example, 1000 and 1000.0000005 differ by 5e-7, which is below 1e-9 × 1000 = 1e-6, so
		// they are equal.
		return Math.abs(value - otherValue) <= EPSILON * Math.max(1.0, Math.max(Math.abs(value), Math.abs(otherValue)));
	}

	@Override
	public int hashCode() {
		// Hashes only the kind of unit and not the number, so values that pass the tolerant equals
		// still get the same hash.
		return (unit.isSpatial() ? 1 : 0) + (unit.isAngle() ? 2 : 0);
	}

	@Override
	public String toString() {
		return value + " " + unit;
	}
}
