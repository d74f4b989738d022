/*
 * Where a text box places its text vertically; text styles default to middle.
 */
package com.solmeno.transform.diagram;

public enum VerticalAlignment {
	top, middle, bottom
}
