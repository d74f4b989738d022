/*
 * Declares the lookups a shape source answers. The one-argument defaults pass a null locale, and
 * the batch defaults call the single lookup once per id, so on a manager each id is tried against
 * every resolver.
 */
package com.solmeno.shape;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up shape libraries, shapes and stencils. Each lookup answers null (or an empty list) for
 * what this resolver does not hold.
 */
public interface ShapeLibraryResolver {

	/** The list with this id, its library names in the given locale; libraries come shallow. */
	ShapeLibraryList getShapeLibraryList(String listId, Locale locale);

	default ShapeLibraryList getShapeLibraryList(String listId) {
		return getShapeLibraryList(listId, null);
	}

	/** The library with this uid, with its shapes and stencils, names in the given locale. */
	ShapeLibrary getShapeLibrary(String uid, Locale locale);

	default ShapeLibrary getShapeLibrary(String uid) {
		return getShapeLibrary(uid, null);
	}

	Shape getShape(String shapeId);

	/** The shapes found for these ids, in their order; ids not found are left out. */
	default List<Shape> getShapes(List<String> shapeIds) {
		List<Shape> result = new ArrayList<Shape>();
		// A null list throws NullPointerException here. A repeated id gives the shape twice, and
		// ids found nowhere are dropped, so the result can be shorter than the request.
		for(String id : shapeIds) {
			Shape shape = getShape(id);
			if(shape != null) {
				result.add(shape);
			}
		}
		return result;
	}

	ShapeStencil getStencil(String stencilId);

	/** The stencils found for these ids, in their order; ids not found are left out. */
	default List<ShapeStencil> getStencils(List<String> stencilIds) {
		List<ShapeStencil> result = new ArrayList<ShapeStencil>();
		// Same rules as getShapes: a null list throws, repeated ids repeat, and misses drop out.
		for(String id : stencilIds) {
			ShapeStencil stencil = getStencil(id);
			if(stencil != null) {
				result.add(stencil);
			}
		}
		return result;
	}
}
