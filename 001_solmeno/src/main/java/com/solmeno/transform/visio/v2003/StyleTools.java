/*
 * Decides whether two fill colours make a gradient.
 */
package com.solmeno.transform.visio.v2003;

import java.awt.Color;

/**
 * Helpers for the styles read from Visio cells.
 */
public final class StyleTools {

	private StyleTools() {
	}

	/**
	 * A fill whose two colours differ blends from one to the other.
	 */
	public static boolean isGradient(Color foreground, Color background) {
		// A null colour gives false, and so do two equal colours (equals compares alpha too).
		return foreground != null && background != null && !foreground.equals(background);
	}
}
