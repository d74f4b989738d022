/*
 * Immutable sRGB colour with alpha, built directly from channel fractions or parsed from CSS hex
 * text. Equality is exact on all four doubles.
 */
package com.solmeno.core.color;

/**
 * An sRGB colour with alpha; every channel runs from 0 to 1.
 */
public class RgbaColor {

	private final double red;
	private final double green;
	private final double blue;
	private final double alpha;

	public RgbaColor(double red, double green, double blue, double alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	/**
	 * Reads "#RRGGBB", "#RRGGBBAA" or the short "#RGB"; the leading "#" may be left out.
	 */
	public static RgbaColor fromCssHexString(String value) {
		// Null input throws NullPointerException here; surrounding spaces are ignored.
		String hex = value.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		// The short form doubles each digit, so "F0A" becomes "FF00AA".
		if (hex.length() == 3) {
			hex = new StringBuilder().append(hex.charAt(0)).append(hex.charAt(0)).append(hex.charAt(1)).append(hex.charAt(1))
					.append(hex.charAt(2)).append(hex.charAt(2)).toString();
		}
		// Any other length fails here; a non-hex digit throws NumberFormatException later, from
		// Integer.parseInt.
		if (hex.length() != 6 && hex.length() != 8) {
			throw new IllegalArgumentException("Not a CSS hex colour: " + value);
		}
		double alpha = hex.length() == 8 ? channel(hex, 6) : 1.0;
		return new RgbaColor(channel(hex, 0), channel(hex, 2), channel(hex, 4), alpha);
	}

	private static double channel(String hex, int offset) {
		// Two hex digits over 255, so "80" gives 128 / 255 ≈ 0.502.
		return Integer.parseInt(hex.substring(offset, offset + 2), 16) / 255.0;
	}

	public double getRed() {
		return red;
	}

	public double getGreen() {
		return green;
	}

	public double getBlue() {
		return blue;
	}

	public double getAlpha() {
		return alpha;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RgbaColor)) {
			return false;
		}
		RgbaColor that = (RgbaColor) obj;
		// Exact double comparison, so colours that differ only by rounding are not equal.
		return red == that.red && green == that.green && blue == that.blue && alpha == that.alpha;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(red, green, blue, alpha);
	}

	@Override
	public String toString() {
		// Prints three decimals, so distinct colours can print alike.
		return String.format("rgba(%.3f, %.3f, %.3f, %.3f)", red, green, blue, alpha);
	}
}
