/*
 * Holds the stroke settings that both lines and shape outlines use: colour, width, dash pattern
 * and opacity. The defaults give a visible solid black stroke one pixel wide.
 */
package com.solmeno.transform.diagram.graphic;

import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

import java.awt.Color;

/**
 * The outline of a shape or the stroke of a line.
 */
public class LineStyle {

	public enum Pattern {
		/**
		 * none hides the stroke but keeps the colour and width as they were.
		 */
		none, solid, dashedMedium
	}

	private Color color = Color.black;
	private UnitValue width = new UnitValue(1.0, Unit.pixel);
	private Pattern pattern = Pattern.solid;
	/**
	 * Opacity is a ratio, where 1.0 is fully opaque.
	 */
	private UnitValue opacity = new UnitValue(1.0, Unit.ratio);

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public UnitValue getWidth() {
		return width;
	}

	public void setWidth(UnitValue width) {
		this.width = width;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public UnitValue getOpacity() {
		return opacity;
	}

	public void setOpacity(UnitValue opacity) {
		this.opacity = opacity;
	}
}
