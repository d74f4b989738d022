/*
 * A mutable bean pairing a stencil id, which Shape.getStencil refers to, with its SVG text.
 */
package com.solmeno.shape;

/** The drawing of a shape, as SVG markup. */
public class ShapeStencil {

	private String id;
	private String svg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSvg() {
		return svg;
	}

	public void setSvg(String svg) {
		this.svg = svg;
	}
}
