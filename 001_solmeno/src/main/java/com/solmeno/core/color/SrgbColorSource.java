/*
 * Fixed, opaque colour from three sRGB bytes; transformations may still be added to it.
 */
package com.solmeno.core.color;

import com.solmeno.drawingml.theme.Theme;

/**
 * A fixed sRGB colour given as three bytes (red, green, blue).
 */
public class SrgbColorSource extends TransformableColorSource {

	private final RgbaColor color;

	public SrgbColorSource(byte[] rgb) {
		// Masking turns a signed byte back into 0 to 255, so (byte) -1 gives 255 and channel 1.0.
		color = new RgbaColor((rgb[0] & 0xFF) / 255.0, (rgb[1] & 0xFF) / 255.0, (rgb[2] & 0xFF) / 255.0, 1.0);
	}

	@Override
	protected RgbaColor getUntransformedColor(Theme theme, RgbaColor base) {
		return color;
	}
}
