/*
 * Maps HTTP GETs onto the manager's library lookups. It converts the locale query string first and
 * turns a null answer into a 404.
 */
package com.solmeno.shape.jaxrs;

import java.util.Locale;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import com.solmeno.shape.ShapeLibrary;
import com.solmeno.shape.ShapeLibraryList;
import com.solmeno.shape.ShapeLibraryManager;

/**
 * Shape libraries: {@code GET /} lists the standard libraries, {@code GET /{uid}} gives one with its
 * shapes and stencils. An optional {@code locale} query parameter (e.g. "de" or "pt-BR") picks the
 * language. The subclass supplies the {@code @Path}.
 */
public class LibraryResource {

	private final ShapeLibraryManager shapeLibraryManager;

	public LibraryResource(ShapeLibraryManager shapeLibraryManager) {
		this.shapeLibraryManager = shapeLibraryManager;
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public ShapeLibraryList getLibraries(@QueryParam("locale") String locale) {
		ShapeLibraryList list = shapeLibraryManager.getShapeLibraryList(ShapeLibraryManager.LIBRARIES, toLocale(locale));
		// Null means no resolver has the list; a resolver answering with an empty list still gives
		// 200 and an empty list.
		if(list == null) {
			throw new NotFoundException("No shape libraries");
		}
		return list;
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{uid}")
	public ShapeLibrary getLibrary(@PathParam("uid") String uid, @QueryParam("locale") String locale) {
		// An unknown uid yields null from every resolver, hence the 404.
		ShapeLibrary library = shapeLibraryManager.getShapeLibrary(uid, toLocale(locale));
		if(library == null) {
			throw new NotFoundException("No shape library " + uid);
		}
		return library;
	}

	static Locale toLocale(String locale) {
		// A missing or empty parameter gives null, the resolvers' default. Underscores become
		// hyphens, so "pt_BR" is read like the tag "pt-BR".
		return locale == null || locale.isEmpty() ? null : Locale.forLanguageTag(locale.replace('_', '-'));
	}
}
