/*
 * Holds at most seven color sources in insertion order, read back by index.
 */
package com.solmeno.drawingml.scheme;

import com.solmeno.core.color.ColorSource;

import java.util.ArrayList;
import java.util.List;

public class VariationColorScheme
{
	private static final int COLOR_COUNT = 7;
	private List<ColorSource> colorSources = new ArrayList<>(COLOR_COUNT);
	
	public void addColorSource(ColorSource colorSource)
	{
		if (colorSources.size() >= COLOR_COUNT)
		{
			// An eighth addition throws IllegalStateException and leaves the list unchanged.
			throw new IllegalStateException();
		}
		colorSources.add(colorSource);
	}
	
	public ColorSource getColorSource(int index)
	{
		return colorSources.get(index);
	}
}
