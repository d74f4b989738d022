/*
 * Holds one theme's schemes after parsing. The constructor fixes the colour, font and format
 * schemes, while variation style schemes are appended afterwards and read back by position. Colour
 * sources resolve scheme slots through getColorScheme.
 */
package com.solmeno.drawingml.theme;

import com.solmeno.drawingml.scheme.ColorScheme;
import com.solmeno.drawingml.scheme.FontScheme;
import com.solmeno.drawingml.scheme.FormatScheme;
import com.solmeno.drawingml.scheme.VariationStyleScheme;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed DrawingML theme: its colour, font and format schemes (the last for shapes and for
 * connectors) and the variation style schemes in document order.
 */
public class Theme
{
	private final int themeId;
	private final ColorScheme colorScheme;
	private final FontScheme fontScheme;
	private final FormatScheme formatScheme;
	private final FormatScheme formatConnectorScheme;
	private final List<VariationStyleScheme> variationStyleSchemes = new ArrayList<>();

	/**
	 * Nothing is checked here, so a null colour scheme surfaces only as a NullPointerException
	 * when a SchemeColorSource looks up a slot.
	 */
	public Theme(int themeId, ColorScheme colorScheme, FontScheme fontScheme, FormatScheme formatScheme, FormatScheme formatConnectorScheme)
	{
		this.themeId = themeId;
		this.colorScheme = colorScheme;
		this.fontScheme = fontScheme;
		this.formatScheme = formatScheme;
		this.formatConnectorScheme = formatConnectorScheme;
	}

	/**
	 * The theme's scheme enumeration, which shapes name in their ThemeIndex cell; -1 when absent.
	 */
	public int getThemeId()
	{
		return themeId;
	}

	public ColorScheme getColorScheme()
	{
		return colorScheme;
	}

	public FontScheme getFontScheme()
	{
		return fontScheme;
	}

	public FormatScheme getFormatScheme()
	{
		return formatScheme;
	}

	/**
	 * Duplicates are kept, and each call takes the next index.
	 */
	public void addVariationStyleScheme(VariationStyleScheme scheme)
	{
		variationStyleSchemes.add(scheme);
	}

	/**
	 * The index is the order of addition; any other index throws IndexOutOfBoundsException.
	 */
	public VariationStyleScheme getVariationStyleScheme(int index)
	{
		return variationStyleSchemes.get(index);
	}
}
