package com.solmeno.shape;

import java.util.List;
import java.util.Locale;

/**
 * Looks up shape libraries, shapes and stencils. Each lookup answers null (or an empty list) for
 * what this resolver does not hold.
 */
public interface ShapeLibraryResolver {

	/** The list with this id, its library names in the given locale; libraries come shallow. */
	ShapeLibraryList getShapeLibraryList(String listId, Locale locale);

	ShapeLibraryList getShapeLibraryList(String listId);

	/** The library with this uid, with its shapes and stencils, names in the given locale. */
	ShapeLibrary getShapeLibrary(String uid, Locale locale);

	ShapeLibrary getShapeLibrary(String uid);

	Shape getShape(String shapeId);

	List<Shape> getShapes(List<String> shapeIds);

	ShapeStencil getStencil(String stencilId);

	List<ShapeStencil> getStencils(List<String> stencilIds);
}
