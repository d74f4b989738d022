/*
 * Gives a graphic a ShapeStyle, made with it and changed in place.
 */
package com.solmeno.transform.diagram.graphic;

/**
 * A filled and outlined shape.
 */
public class ShapeGraphic extends Graphic {

	private final ShapeStyle style = new ShapeStyle();

	public ShapeStyle getStyle() {
		return style;
	}
}
