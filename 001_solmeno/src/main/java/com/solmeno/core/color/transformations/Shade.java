/*
 * Darkens each channel by decoding it from sRGB, scaling it and encoding it again; alpha is kept.
 */
package com.solmeno.core.color.transformations;

import com.solmeno.core.color.ColorSpaceUtils;
import com.solmeno.core.color.RgbaColor;

/**
 * Darkens: each channel is scaled by the ratio in linear light (shade 0 gives black).
 */
public class Shade extends ColorTransformation {

	public Shade(double ratio) {
		super(ratio);
	}

	@Override
	public RgbaColor apply(RgbaColor color) {
		return new RgbaColor(shade(color.getRed()), shade(color.getGreen()), shade(color.getBlue()), color.getAlpha());
	}

	private double shade(double channel) {
		// Channel 1.0 with ratio 0.5 gives linear 0.5, which converts back to sRGB as about 0.735.
		return clamp(ColorSpaceUtils.linearToSrgb(ColorSpaceUtils.srgbToLinear(channel) * getRatio()));
	}
}
