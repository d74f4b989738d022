package com.solmeno.transform.visio.v2003.shape;

import com.solmeno.transform.visio.v2003.Cells;
import com.microsoft.schemas.visio._2003.core.CellType;

import java.awt.Color;

/**
 * Resolves a colour cell, which holds an RGB string or an index into the document's colour table.
 */
public interface ColorHandler {

	/**
	 * @param propertyName names the colour in warnings
	 * @return the cell's colour, or defaultColor when the cell is absent or unknown
	 */
	public Color getColor(String propertyName, Cells properties, Class<? extends CellType> property, Color defaultColor);
}
