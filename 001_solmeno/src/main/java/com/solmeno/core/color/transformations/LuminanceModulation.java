/*
 * Scales lightness in HSL, keeping hue, saturation and alpha.
 */
package com.solmeno.core.color.transformations;

import com.solmeno.core.color.ColorSpaceUtils;
import com.solmeno.core.color.HslaColor;
import com.solmeno.core.color.RgbaColor;

/**
 * Scales the HSL lightness by the ratio.
 */
public class LuminanceModulation extends ColorTransformation {

	public LuminanceModulation(double ratio) {
		super(ratio);
	}

	@Override
	public RgbaColor apply(RgbaColor color) {
		HslaColor hsl = ColorSpaceUtils.srgbToHsl(color);
		// Lightness 0.5 with ratio 0.75 gives 0.375. Results above 1 clamp to white, and a ratio
		// of 0 gives black.
		return ColorSpaceUtils.hslToSrgb(new HslaColor(hsl.getHue(), hsl.getSaturation(), clamp(hsl.getLightness() * getRatio()), hsl.getAlpha()));
	}
}
