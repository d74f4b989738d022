/*
 * Base of the colour transformations: it holds the ratio each one applies and a clamp that keeps
 * results within 0 to 1.
 */
package com.solmeno.core.color.transformations;

import com.solmeno.core.color.RgbaColor;

/**
 * A DrawingML colour transformation with its ratio (a DrawingML percentage over 100, e.g. 0.75).
 */
public abstract class ColorTransformation {

	private final double ratio;

	protected ColorTransformation(double ratio) {
		this.ratio = ratio;
	}

	public double getRatio() {
		return ratio;
	}

	public abstract RgbaColor apply(RgbaColor color);

	/**
	 * For example, 1.2 becomes 1.0 and -0.1 becomes 0.0.
	 */
	protected static double clamp(double value) {
		return Math.max(0.0, Math.min(1.0, value));
	}
}
