/*
 * Collects a theme's style lists under a fixed scheme id: foreground fills, background fills and
 * line styles. Each list keeps insertion order, has no size limit, and is read back by count and
 * index.
 */
package com.solmeno.drawingml.scheme;

import com.solmeno.drawingml.style.FillStyle;
import com.solmeno.drawingml.style.LineStyle;

import java.util.LinkedList;
import java.util.List;

public class FormatScheme
{
	private final int schemeId;
	/**
	 * Linked lists, so get(index) walks the nodes; reading every entry by index costs quadratic
	 * time for long lists.
	 */
	private List<FillStyle> foregroundFillStyles = new LinkedList<FillStyle>();
	private List<FillStyle> backgroundFillStyles = new LinkedList<FillStyle>();
	private List<LineStyle> lineStyles = new LinkedList<>();
	
	public FormatScheme(int schemeId)
	{
		this.schemeId = schemeId;
	}
	
	public void addBackgroundFillStyle(FillStyle fillStyle)
	{
		backgroundFillStyles.add(fillStyle);
	}
	
	public void addForegroundFillStyle(FillStyle fillStyle)
	{
		foregroundFillStyles.add(fillStyle);
	}
	
	public void addLineStyle(LineStyle lineStyle)
	{
		lineStyles.add(lineStyle);
	}
	
	public int getBackgroundFillStyleCount()
	{
		return backgroundFillStyles.size();
	}
	
	public int getForegroundFillStyleCount()
	{
		return foregroundFillStyles.size();
	}
	
	public int getLineStyleCount()
	{
		return lineStyles.size();
	}
	
	public FillStyle getBackgroundFillStyle(int index)
	{
		// Index 0 is the first style added; indexes from 0 to the matching count minus one are
		// valid, and others throw IndexOutOfBoundsException.
		return backgroundFillStyles.get(index);
	}
	
	public FillStyle getForegroundFillStyle(int index)
	{
		return foregroundFillStyles.get(index);
	}
	
	public LineStyle getLineStyle(int index)
	{
		return lineStyles.get(index);
	}
}
