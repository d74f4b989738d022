/*
 * Clamps a font size to a fixed pixel range and returns it in the caller's unit.
 */
package com.solmeno.transform.visio;

import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

/**
 * Keeps imported font sizes within what the editor shows: 6 to 400 pixels.
 */
public class FontSizeConstrainer {

	private static final double MIN_SIZE = 6.0;
	private static final double MAX_SIZE = 400.0;

	private FontSizeConstrainer() {
	}

	/**
	 * The size clamped to the range, in the size's own unit. A size that is not a number gets the
	 * minimum.
	 */
	public static UnitValue constrain(UnitValue size) {
		double pixels = size.getValue(Unit.pixel);
		// The clamp works in pixels: 2 px becomes 6, 500 px becomes 400, and 12 px stays 12.
		double constrained = Double.isNaN(pixels) ? MIN_SIZE : Math.max(MIN_SIZE, Math.min(MAX_SIZE, pixels));
		return new UnitValue(Unit.pixel.convert(constrained, size.getUnit()), size.getUnit());
	}
}
