/*
 * Exposes the manager's shape lookups over HTTP GET: one shape by path id, several by repeated id
 * query parameters.
 */
package com.solmeno.shape.jaxrs;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import com.solmeno.shape.Shape;
import com.solmeno.shape.ShapeLibraryManager;

/**
 * Shapes: {@code GET /{id}} gives one, {@code GET /?id=a&id=b} those found among several. The
 * subclass supplies the {@code @Path}.
 */
public class ShapeResource {

	private final ShapeLibraryManager shapeLibraryManager;

	public ShapeResource(ShapeLibraryManager shapeLibraryManager) {
		this.shapeLibraryManager = shapeLibraryManager;
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<Shape> getShapes(@QueryParam("id") List<String> ids) {
		// Never answers 404: unknown ids drop out, and with no id parameter JAX-RS passes an empty
		// list, giving an empty array.
		return shapeLibraryManager.getShapes(ids);
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{id}")
	public Shape getShape(@PathParam("id") String id) {
		// The first resolver holding the id answers; none gives null and the 404 below.
		Shape shape = shapeLibraryManager.getShape(id);
		if(shape == null) {
			throw new NotFoundException("No shape " + id);
		}
		return shape;
	}
}
