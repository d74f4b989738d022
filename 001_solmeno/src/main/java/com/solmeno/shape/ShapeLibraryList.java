/*
 * Holds libraries in a list that starts empty, which callers such as the manager's merge append to
 * directly.
 */
package com.solmeno.shape;

import java.util.ArrayList;
import java.util.List;

/** A list of shape libraries. */
public class ShapeLibraryList {

	private List<ShapeLibrary> libraries = new ArrayList<ShapeLibrary>();

	public List<ShapeLibrary> getLibraries() {
		return libraries;
	}

	public void setLibraries(List<ShapeLibrary> libraries) {
		this.libraries = libraries;
	}
}
