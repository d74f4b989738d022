/*
 * A mutable bean for one shape, serialised property by property into the shape files and REST
 * answers; width and height stay 0 when never set.
 */
package com.solmeno.shape;

import java.util.List;

/** A shape of a library: its default size and the stencil that draws it. */
public class Shape {

	private String id;
	private String name;
	/**
	 * Must equal the id of a ShapeStencil for the shape to have a drawing.
	 */
	private String stencil;
	private double width;
	private double height;
	/**
	 * May stay null; the index then uses only the name.
	 */
	private List<String> keywords;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The id of the {@link ShapeStencil} that draws this shape. */
	public String getStencil() {
		return stencil;
	}

	public void setStencil(String stencil) {
		this.stencil = stencil;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/** Extra search words besides the name. */
	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}
}
