package com.solmeno.core.color;

import com.solmeno.drawingml.theme.Theme;

/**
 * A colour that may depend on a theme, such as a scheme slot, resolved to sRGB.
 */
public interface ColorSource {

	/**
	 * Resolves the colour against the theme. The base colour stands in for a placeholder colour
	 * (DrawingML phClr) and may be null.
	 */
	RgbaColor getSrgbaColor(Theme theme, RgbaColor base);
}
