/*
 * Holds one color theme: a fixed scheme id, thirteen named color slots (two light, two dark, six
 * accents, hyperlink, followed hyperlink and background) and up to four variation schemes. Each
 * slot is a ColorSource that stays null until its setter is called. Setters store whatever they
 * get without checks, null included, and getters return the stored reference.
 */
package com.solmeno.drawingml.scheme;

import com.solmeno.core.color.ColorSource;

import java.util.ArrayList;
import java.util.List;

public class ColorScheme
{
	/**
	 * Set once in the constructor and never changed; no uniqueness is checked here.
	 */
	private final int schemeId;
	private ColorSource lightColor1;
	private ColorSource lightColor2;
	private ColorSource darkColor1;
	private ColorSource darkColor2;
	private ColorSource accentColor1;
	private ColorSource accentColor2;
	private ColorSource accentColor3;
	private ColorSource accentColor4;
	private ColorSource accentColor5;
	private ColorSource accentColor6;
	private ColorSource hlinkColor;
	private ColorSource folHlinkColor;
	private ColorSource backgroundColor;
	/**
	 * Kept in insertion order; the initial capacity matches the limit enforced in
	 * addVariationColorScheme.
	 */
	private List<VariationColorScheme> variationColorSchemes = new ArrayList<>(4);
	
	public ColorScheme(int schemeId)
	{
		this.schemeId = schemeId;
	}
	
	public int getSchemeId()
	{
		return schemeId;
	}
	
	/**
	 * Null until setLightColor1 is called; the other color getters behave the same way with their
	 * own setters.
	 */
	public ColorSource getLightColor1()
	{
		return lightColor1;
	}
	
	public void setLightColor1(ColorSource lightColor1)
	{
		this.lightColor1 = lightColor1;
	}
	
	public ColorSource getLightColor2()
	{
		return lightColor2;
	}
	
	public void setLightColor2(ColorSource lightColor2)
	{
		this.lightColor2 = lightColor2;
	}
	
	public ColorSource getDarkColor1()
	{
		return darkColor1;
	}
	
	public void setDarkColor1(ColorSource darkColor1)
	{
		this.darkColor1 = darkColor1;
	}
	
	public ColorSource getDarkColor2()
	{
		return darkColor2;
	}
	
	public void setDarkColor2(ColorSource darkColor2)
	{
		this.darkColor2 = darkColor2;
	}
	
	public ColorSource getAccentColor1()
	{
		return accentColor1;
	}
	
	public void setAccentColor1(ColorSource accentColor1)
	{
		this.accentColor1 = accentColor1;
	}
	
	public ColorSource getAccentColor2()
	{
		return accentColor2;
	}
	
	public void setAccentColor2(ColorSource accentColor2)
	{
		this.accentColor2 = accentColor2;
	}
	
	public ColorSource getAccentColor3()
	{
		return accentColor3;
	}
	
	public void setAccentColor3(ColorSource accentColor3)
	{
		this.accentColor3 = accentColor3;
	}
	
	public ColorSource getAccentColor4()
	{
		return accentColor4;
	}
	
	public void setAccentColor4(ColorSource accentColor4)
	{
		this.accentColor4 = accentColor4;
	}
	
	public ColorSource getAccentColor5()
	{
		return accentColor5;
	}
	
	public void setAccentColor5(ColorSource accentColor5)
	{
		this.accentColor5 = accentColor5;
	}
	
	public ColorSource getAccentColor6()
	{
		return accentColor6;
	}
	
	public void setAccentColor6(ColorSource accentColor6)
	{
		this.accentColor6 = accentColor6;
	}
	
	public ColorSource getHlinkColor()
	{
		return hlinkColor;
	}
	
	public void setHlinkColor(ColorSource hlinkColor)
	{
		this.hlinkColor = hlinkColor;
	}
	
	public ColorSource getFolHlinkColor()
	{
		return folHlinkColor;
	}
	
	public void setFolHlinkColor(ColorSource folHlinkColor)
	{
		this.folHlinkColor = folHlinkColor;
	}
	
	public ColorSource getBackgroundColor()
	{
		return backgroundColor;
	}
	
	public void setBackgroundColor(ColorSource backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	
	/**
	 * Rejects a fifth scheme with IllegalStateException, leaving the first four untouched; a null
	 * scheme is accepted and counts toward the limit.
	 */
	public void addVariationColorScheme(VariationColorScheme scheme)
	{
		if (variationColorSchemes.size() >= 4){
			throw new IllegalStateException("No more than 4 variation color schemes allowed.");
		}
		variationColorSchemes.add(scheme);
	}
	
	/**
	 * Indexes follow insertion order, so 0 is the first scheme added; an index outside 0 to size
	 * minus one throws IndexOutOfBoundsException.
	 */
	public VariationColorScheme getVariationColorScheme(int index)
	{
		return variationColorSchemes.get(index);
	}
}
