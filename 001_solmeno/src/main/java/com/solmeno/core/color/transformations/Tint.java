/*
 * Lightens each channel by decoding it from sRGB, blending it with white and encoding it again;
 * alpha is kept.
 */
package com.solmeno.core.color.transformations;

import com.solmeno.core.color.ColorSpaceUtils;
import com.solmeno.core.color.RgbaColor;

/**
 * Lightens: each channel moves towards white in linear light, keeping the ratio of the colour
 * (tint 0 gives white).
 */
public class Tint extends ColorTransformation {

	public Tint(double ratio) {
		super(ratio);
	}

	@Override
	public RgbaColor apply(RgbaColor color) {
		return new RgbaColor(tint(color.getRed()), tint(color.getGreen()), tint(color.getBlue()), color.getAlpha());
	}

	private double tint(double channel) {
		// Channel 0 with ratio 0.5 gives linear 0.5, which converts back to sRGB as about 0.735.
		// Ratio 1 leaves the channel unchanged up to rounding.
		double linear = ColorSpaceUtils.srgbToLinear(channel) * getRatio() + (1 - getRatio());
		return clamp(ColorSpaceUtils.linearToSrgb(linear));
	}
}
