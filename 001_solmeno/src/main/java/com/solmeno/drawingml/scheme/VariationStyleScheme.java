/*
 * Stores one style per addStyle call as an int array in fill, line, effect, font order, and reads
 * single indexes back by the style's position.
 */
package com.solmeno.drawingml.scheme;

import java.util.ArrayList;
import java.util.List;

/**
 * One Visio variation style scheme: up to four styles, each naming 1-based fill, line, effect and
 * font indexes into the theme's format scheme.
 */
public class VariationStyleScheme
{
	private final List<int[]> styles = new ArrayList<>(4);

	public void addStyle(int fillIndex, int lineIndex, int effectIndex, int fontIndex)
	{
		styles.add(new int[] { fillIndex, lineIndex, effectIndex, fontIndex });
	}

	/**
	 * styleIndex is 0-based in call order, unlike the stored indexes; an index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public int getFillIndex(int styleIndex)
	{
		return styles.get(styleIndex)[0];
	}

	public int getLineIndex(int styleIndex)
	{
		return styles.get(styleIndex)[1];
	}

	public int getFontIndex(int styleIndex)
	{
		return styles.get(styleIndex)[3];
	}
}
