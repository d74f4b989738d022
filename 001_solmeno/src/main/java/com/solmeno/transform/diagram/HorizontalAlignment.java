/*
 * Horizontal alignment values, from left to forcedJustified; the constant names are lower case.
 */
package com.solmeno.transform.diagram;

public enum HorizontalAlignment {
	left, center, right, justified, forcedJustified
}
