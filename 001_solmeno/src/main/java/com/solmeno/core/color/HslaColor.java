/*
 * Immutable HSL value produced by ColorSpaceUtils.srgbToHsl and turned back by hslToSrgb. No range
 * checks are made here, so callers clamp, as the modulations do.
 */
package com.solmeno.core.color;

/**
 * A colour as hue (0 to 1, a fraction of the full circle), saturation, lightness and alpha, each
 * from 0 to 1.
 */
public class HslaColor {

	/**
	 * Greys coming from srgbToHsl carry hue 0.
	 */
	private final double hue;
	private final double saturation;
	private final double lightness;
	private final double alpha;

	public HslaColor(double hue, double saturation, double lightness, double alpha) {
		this.hue = hue;
		this.saturation = saturation;
		this.lightness = lightness;
		this.alpha = alpha;
	}

	public double getHue() {
		return hue;
	}

	public double getSaturation() {
		return saturation;
	}

	public double getLightness() {
		return lightness;
	}

	public double getAlpha() {
		return alpha;
	}
}
