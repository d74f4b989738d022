/*
 * Names the model's units in three kinds, length, angle and plain ratio, and converts within one
 * kind through a factor relative to that kind's base unit.
 */
package com.solmeno.transform.diagram;

/**
 * Units of the diagram model. Lengths are pixel or inch, angles degree or radian, and ratio is a
 * plain number. Visio values come in inches and radians; writers use pixels and degrees.
 */
public enum Unit {
	pixel, inch, ratio, degree, radian;

	/**
	 * The one pixel density used everywhere in the model: CSS pixels, 96 to the inch.
	 */
	public static final double PIXELS_PER_INCH = 96.0;

	public boolean isSpatial() {
		return this == pixel || this == inch;
	}

	public boolean isAngle() {
		return this == degree || this == radian;
	}

	public boolean isScalar() {
		return this == ratio;
	}

	/**
	 * True when both units measure the same kind of quantity.
	 */
	public boolean isConvertible(Unit unit) {
		// Ratio is neither spatial nor an angle, so it matches only itself; pixel against degree
		// fails both tests.
		return isSpatial() == unit.isSpatial() && isAngle() == unit.isAngle();
	}

	/**
	 * Converts a value in this unit to the given unit. Values of another kind are returned unchanged.
	 */
	public double convert(double value, Unit unit) {
		// Values of a mismatched kind come back unchanged instead of failing, so degrees passed
		// with pixel as the target return as they were.
		if (unit == this || !isConvertible(unit)) {
			return value;
		}
		// Converts through the base unit: 2 inches to pixels is 2 * 96 / 1 = 192, and pi radians
		// to degrees is pi * (180 / pi) / 1 = 180.
		return value * getFactor() / unit.getFactor();
	}

	/**
	 * Size of this unit in the base unit of its kind (pixel, degree, ratio).
	 */
	private double getFactor() {
		switch (this) {
			case inch:
				return PIXELS_PER_INCH;
			case radian:
				return 180.0 / Math.PI;
			default:
				return 1.0;
		}
	}
}
