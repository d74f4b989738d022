/*
 * Converts whole colours between sRGB and HSL, and single channels between sRGB and linear light.
 * The modulation transformations round-trip through the HSL pair, and Shade and Tint go through
 * the channel pair, always with channels from 0 to 1.
 */
package com.solmeno.core.color;

/**
 * Conversions between sRGB, HSL and linear RGB.
 */
public final class ColorSpaceUtils {

	private ColorSpaceUtils() {
	}

	public static HslaColor srgbToHsl(RgbaColor color) {
		double r = color.getRed();
		double g = color.getGreen();
		double b = color.getBlue();
		double max = Math.max(r, Math.max(g, b));
		double min = Math.min(r, Math.min(g, b));
		double lightness = (max + min) / 2;
		double delta = max - min;
		// With equal channels the hue is undefined, so greys get hue 0 and saturation 0.
		if (delta == 0) {
			return new HslaColor(0, 0, lightness, color.getAlpha());
		}
		double saturation = lightness > 0.5 ? delta / (2 - max - min) : delta / (max + min);
		double hue;
		if (max == r) {
			// Each branch places the hue in sixths of the circle, and adding 6 when green is below
			// blue keeps it non-negative. For example, (1, 0, 0.5) gives -0.5 + 6 = 5.5, stored as
			// 5.5 / 6.
			hue = (g - b) / delta + (g < b ? 6 : 0);
		} else if (max == g) {
			hue = (b - r) / delta + 2;
		} else {
			hue = (r - g) / delta + 4;
		}
		return new HslaColor(hue / 6, saturation, lightness, color.getAlpha());
	}

	public static RgbaColor hslToSrgb(HslaColor color) {
		double s = color.getSaturation();
		double l = color.getLightness();
		if (s == 0) {
			return new RgbaColor(l, l, l, color.getAlpha());
		}
		double q = l < 0.5 ? l * (1 + s) : l + s - l * s;
		double p = 2 * l - q;
		double h = color.getHue();
		// Red sits a third of the circle ahead of green, and blue a third behind.
		return new RgbaColor(hueToChannel(p, q, h + 1.0 / 3), hueToChannel(p, q, h), hueToChannel(p, q, h - 1.0 / 3), color.getAlpha());
	}

	/**
	 * Wraps t into 0 to 1, then follows the piecewise ramp between p and q.
	 */
	private static double hueToChannel(double p, double q, double t) {
		if (t < 0) {
			t += 1;
		}
		if (t > 1) {
			t -= 1;
		}
		if (t < 1.0 / 6) {
			return p + (q - p) * 6 * t;
		}
		if (t < 0.5) {
			return q;
		}
		if (t < 2.0 / 3) {
			return p + (q - p) * (2.0 / 3 - t) * 6;
		}
		return p;
	}

	/** One sRGB channel to linear light. */
	public static double srgbToLinear(double channel) {
		return channel <= 0.04045 ? channel / 12.92 : Math.pow((channel + 0.055) / 1.055, 2.4);
	}

	/** One linear-light channel to sRGB. */
	public static double linearToSrgb(double channel) {
		return channel <= 0.0031308 ? channel * 12.92 : 1.055 * Math.pow(channel, 1 / 2.4) - 0.055;
	}
}
