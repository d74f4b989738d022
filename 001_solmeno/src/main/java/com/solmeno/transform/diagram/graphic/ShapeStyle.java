/*
 * Collects the look of a filled shape. The outline is a nested LineStyle made with the style and
 * never replaced, while the colours, flags, offset and opacity can each be replaced.
 */
package com.solmeno.transform.diagram.graphic;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

import java.awt.Color;

/**
 * The fill, shadow and outline of a shape. A gradient runs from the foreground to the background
 * colour; a plain fill uses the foreground colour.
 */
public class ShapeStyle {

	/**
	 * Both colours start white, so an unstyled shape fills white whether or not gradient is set.
	 */
	private Color foregroundColor = Color.white;
	private Color backgroundColor = Color.white;
	private boolean gradient;
	private boolean dropShadow;
	/**
	 * Shadow offset in pixels, zero until it is set.
	 */
	private Point dropShadowOffset = new Point(Unit.pixel);
	/**
	 * Fill opacity as a ratio; the draw.io importer sets it to 0 for a shape whose fill is none,
	 * and the separate outline style is left as it was.
	 */
	private UnitValue opacity = new UnitValue(1.0, Unit.ratio);
	private final LineStyle lineStyle = new LineStyle();

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isGradient() {
		return gradient;
	}

	public void setGradient(boolean gradient) {
		this.gradient = gradient;
	}

	public boolean isDropShadow() {
		return dropShadow;
	}

	public void setDropShadow(boolean dropShadow) {
		this.dropShadow = dropShadow;
	}

	public Point getDropShadowOffset() {
		return dropShadowOffset;
	}

	public void setDropShadowOffset(Point dropShadowOffset) {
		this.dropShadowOffset = dropShadowOffset;
	}

	public UnitValue getOpacity() {
		return opacity;
	}

	public void setOpacity(UnitValue opacity) {
		this.opacity = opacity;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}
}
