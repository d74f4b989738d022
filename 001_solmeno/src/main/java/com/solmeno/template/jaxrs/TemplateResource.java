package com.solmeno.template.jaxrs;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import com.solmeno.template.TemplateException;
import com.solmeno.template.TemplateManager;

/**
 * Templates: {@code GET /{id}} gives the native JSON, {@code /{id}/preview} and
 * {@code /{id}/thumbnail} the PNGs; an unknown template answers 404. The subclass supplies the
 * {@code @Path} and may override these methods.
 */
public class TemplateResource {

	private final TemplateManager templateManager;

	public TemplateResource(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	@GET
	@Path("/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getTemplate(@PathParam("id") String id, @Context Request request) {
		return Response.ok(templateManager.getTemplateContent(id), MediaType.APPLICATION_JSON_TYPE).build();
	}

	@GET
	@Path("/{id}/preview")
	@Produces("image/png")
	public Response getPreviewImage(@PathParam("id") String id, @Context Request request) {
		return image(templateManager.getPreviewImage(id), "Preview image not found " + id);
	}

	@GET
	@Path("/{id}/thumbnail")
	@Produces("image/png")
	public Response getThumbnailImage(@PathParam("id") String id, @Context Request request) {
		return image(templateManager.getThumbnailImage(id), "Thumbnail image not found " + id);
	}

	private static Response image(InputStream stream, String notFound) {
		if(stream == null) {
			throw new TemplateException(404, notFound);
		}
		try(InputStream in = stream) {
			return Response.ok(in.readAllBytes(), "image/png").build();
		}
		catch(IOException e) {
			throw new TemplateException(500, "Could not read image");
		}
	}
}
