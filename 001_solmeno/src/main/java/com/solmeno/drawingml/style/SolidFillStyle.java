/*
 * Solid fill whose colour stays unresolved until its source is asked with a theme and a base
 * colour.
 */
package com.solmeno.drawingml.style;

import com.solmeno.core.color.ColorSource;

public class SolidFillStyle implements FillStyle
{
	private final ColorSource colorSource;

	public SolidFillStyle(ColorSource colorSource)
	{
		this.colorSource = colorSource;
	}

	public ColorSource getColorSource()
	{
		return colorSource;
	}
}
