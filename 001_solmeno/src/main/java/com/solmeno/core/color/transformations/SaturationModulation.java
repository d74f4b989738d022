/*
 * Scales saturation in HSL, keeping hue, lightness and alpha.
 */
package com.solmeno.core.color.transformations;

import com.solmeno.core.color.ColorSpaceUtils;
import com.solmeno.core.color.HslaColor;
import com.solmeno.core.color.RgbaColor;

/**
 * Scales the HSL saturation by the ratio.
 */
public class SaturationModulation extends ColorTransformation {

	public SaturationModulation(double ratio) {
		super(ratio);
	}

	@Override
	public RgbaColor apply(RgbaColor color) {
		HslaColor hsl = ColorSpaceUtils.srgbToHsl(color);
		// Greys have saturation 0 and stay grey whatever the ratio, and a ratio of 0 turns any
		// colour grey.
		return ColorSpaceUtils.hslToSrgb(new HslaColor(hsl.getHue(), clamp(hsl.getSaturation() * getRatio()), hsl.getLightness(), hsl.getAlpha()));
	}
}
