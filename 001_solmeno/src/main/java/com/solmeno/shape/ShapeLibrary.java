/*
 * A mutable bean for one library. The same type serves as the shallow list entry and as the full
 * library, told apart only by whether shapes and stencils are null.
 */
package com.solmeno.shape;

import java.util.List;

/**
 * A shape library: its metadata (uid, name, panel type, columns) and, unless it is a shallow copy,
 * its shapes and their stencils.
 */
public class ShapeLibrary {

	private String uid;
	private String name;
	private String type;
	private int columns;
	private List<Shape> shapes;
	private List<ShapeStencil> stencils;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public List<Shape> getShapes() {
		return shapes;
	}

	public void setShapes(List<Shape> shapes) {
		this.shapes = shapes;
	}

	public List<ShapeStencil> getStencils() {
		return stencils;
	}

	public void setStencils(List<ShapeStencil> stencils) {
		this.stencils = stencils;
	}

	/** This library without its shapes and stencils. */
	public ShapeLibrary shallowCopy() {
		// Shapes and stencils stay null, which the mapper of DefaultShapeLibraryManager leaves out
		// of the JSON; uid, name, type and columns are copied as they are.
		ShapeLibrary copy = new ShapeLibrary();
		copy.setUid(uid);
		copy.setName(name);
		copy.setType(type);
		copy.setColumns(columns);
		return copy;
	}
}
