/*
 * REST endpoints under /libraries for user-defined shape libraries, layered on the shared
 * LibraryResource, which receives the ShapeLibraryManager. POST routes create, update, delete and
 * favorite or unfavorite libraries by passing the request body straight to CustomShapeLibraryDAO.
 * GET routes read favorites, recent libraries, a single library, its shallow form or its shapes.
 * Each GET builds an entity tag so that request.evaluatePreconditions can answer a matching
 * If-None-Match with a not-modified builder instead of the body. A missing result gives 204 No
 * Content rather than 404.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.solmeno.plugin.confluence.shape.CustomShapeLibraryDAO;
import com.solmeno.shape.CustomShape;
import com.solmeno.shape.CustomShapeLibrary;
import com.solmeno.shape.ShapeLibraryManager;
import com.solmeno.shape.jaxrs.LibraryResource;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
@Path("/libraries")
public class ShapeLibraryResource extends LibraryResource {

    private static final Logger logger = LoggerFactory.getLogger(ShapeLibraryResource.class);

    @Inject
    public ShapeLibraryResource(ShapeLibraryManager shapeLibraryManager, CustomShapeLibraryDAO customShapeDAO) {
        super(shapeLibraryManager);
        // Fails at construction, so no endpoint below needs its own null check on the DAO.
        if (customShapeDAO == null) {
            throw new NullPointerException("CustomShapeLibraryDAO is null");
        }
        this.customShapeDAO = customShapeDAO;
    }

    /**
     * Set once in the constructor; every custom-library read and write goes through it.
     */
    private CustomShapeLibraryDAO customShapeDAO;

    @POST
    @Path("/custom/create")
    @Produces(MediaType.APPLICATION_JSON)
    public CustomShapeLibrary addCustomLibrary(CustomShapeLibrary library) {
        return customShapeDAO.create(library);
    }

    @POST
    @Path("/custom/update")
    @Produces(MediaType.APPLICATION_JSON)
    public CustomShapeLibrary updateCustomLibrary(CustomShapeLibrary library) {
        return customShapeDAO.update(library);
    }

    @POST
    @Path("/custom/delete")
    @Produces(MediaType.APPLICATION_JSON)
    public void updateCustomLibrary(String library) {
        customShapeDAO.remove(library);
    }

    @POST
    @Path("/custom/favorite/add")
    @Produces(MediaType.APPLICATION_JSON)
    public void addFavorite(String libraryUid) {
        customShapeDAO.addFavorite(libraryUid);
    }

    @POST
    @Path("/custom/favorite/remove")
    @Produces(MediaType.APPLICATION_JSON)
    public void removeFavorite(String libraryUid) {
        customShapeDAO.removeFavorite(libraryUid);
    }

    @GET
    @Path("/custom/favorite/list")
    public Response getCustomFavoriteLibraryList(@QueryParam("limit") String limit, @QueryParam("offset") String offset, @Context Request request) {
        // A missing or non-numeric limit falls back to 10; Integer.parseInt(null) also throws
        // NumberFormatException, so an absent parameter lands here too.
        Integer maxItems;
        try {
            maxItems = Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            maxItems = 10;
        }

        Integer offsetInt;
        try {
            // Offset falls back to 0 in the same way when absent or not a number.
            offsetInt = Integer.parseInt(offset);
        } catch (NumberFormatException e) {
            offsetInt = 0;
        }
        List<CustomShapeLibrary> libraries = customShapeDAO.getFavoriteLibraries(maxItems, offsetInt);
        // Only a null list gives 204; an empty list still gets tagged and returns 200 with an
        // empty JSON array.
        if (libraries == null) {
            return Response.noContent().build();
        }

        // The tag is derived from every library's hashCode in list order, so a change in
        // membership, order or any field that hashCode covers produces a new tag.
        EntityTag eTag = new EntityTag(getLibrariesHash(libraries));
        // Returns a not-modified builder when the client's If-None-Match matches the tag,
        // otherwise null, which selects the full 200 response.
        ResponseBuilder builder = request.evaluatePreconditions(eTag);
        if (builder == null) {
            // the users resource is not cached
            builder = Response.ok(libraries)
                    .header("Cache-Control", "no-cache, no-store, must-revalidate")
                    .header("Pragma", "no-cache")
                    .header("Expires", "0");
            builder.tag(eTag);
        }
        // The no-cache headers are applied again here so the not-modified response carries them
        // too and clients revalidate on every request instead of reusing a stored copy unasked.
        return builder
                .header("Cache-Control", "no-cache, no-store, must-revalidate")
                .header("Pragma", "no-cache")
                .header("Expires", "0")
                .build();
    }

    @GET
    @Path("/custom/latest")
    public Response getLatestCustomLibraries(@QueryParam("limit") String limit, @QueryParam("offset") String offset, @Context Request request) {
        Integer maxItems;
        try {
            maxItems = Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            maxItems = 10;
        }

        Integer offsetInt;
        try {
            offsetInt = Integer.parseInt(offset);
        } catch (NumberFormatException e) {
            offsetInt = 0;
        }
        // Same limit and offset parsing, tagging and header handling as the favorite list, but fed
        // by getRecentLibraries.
        List<CustomShapeLibrary> libraries = customShapeDAO.getRecentLibraries(maxItems, offsetInt);
        if (libraries == null) {
            return Response.noContent().build();
        }

        EntityTag eTag = new EntityTag(getLibrariesHash(libraries));
        ResponseBuilder builder = request.evaluatePreconditions(eTag);
        if (builder == null) {
            // the users resource is not cached
            builder = Response.ok(libraries)
                    .header("Cache-Control", "no-cache, no-store, must-revalidate")
                    .header("Pragma", "no-cache")
                    .header("Expires", "0");
            builder.tag(eTag);
        }
        return builder
                .header("Cache-Control", "no-cache, no-store, must-revalidate")
                .header("Pragma", "no-cache")
                .header("Expires", "0")
                .build();
    }

    /**
     * Example: two libraries with hash codes 12 and -7 give the string "12|-7|", whose SHA-1 hex
     * digest becomes the tag value.
     */
    private String getLibrariesHash(List<CustomShapeLibrary> libraries) {
        String hash = "";
        for (CustomShapeLibrary library : libraries) {
            hash += library.hashCode() + "|";
        }
        return DigestUtils.sha1Hex(hash);
    }

    @GET
    @Path("/custom/{uid}")
    public Response getCustomLibrary(@PathParam("uid") String uid, @Context Request request) {
        CustomShapeLibrary library = customShapeDAO.get(uid);
        if (library == null) {
            return Response.noContent().build();
        }

        // The tag joins the modify time in milliseconds with the favorite flag, for example
        // "123456|false", so toggling favorite changes the tag even when the library content is
        // unchanged.
        EntityTag eTag = new EntityTag(String.valueOf(library.getModifyDate().getTime()) + "|" + library.isFavorite());
        ResponseBuilder builder = request.evaluatePreconditions(eTag);
        if (builder == null) {
            // the users resource is not cached
            builder = Response.ok(library)
              .header("Cache-Control", "no-cache, no-store, must-revalidate")
              .header("Pragma", "no-cache")
              .header("Expires", "0");
            builder.tag(eTag);
        }
        return builder
          .header("Cache-Control", "no-cache, no-store, must-revalidate")
          .header("Pragma", "no-cache")
          .header("Expires", "0")
          .build();
    }

    @GET
    @Path("custom/{uid}/shallow")
    public Response getConfluenceCustomShapeLibrary(@PathParam("uid")String uid, @Context Request request) {
        // Unlike the full get, this response adds no cache headers, so caching follows client
        // defaults; the tag still allows conditional requests.
        CustomShapeLibrary library = customShapeDAO.getShallowObject(uid);
        if (library == null) {
            return Response.noContent().build();
        }
        EntityTag eTag = new EntityTag(String.valueOf(library.getModifyDate().getTime()) + "|" + library.isFavorite());
        ResponseBuilder builder = request.evaluatePreconditions(eTag);
        if (builder == null) {
            // the users resource is not cached
            builder = Response.ok(library);
            builder.tag(eTag);
        }
        return builder.build();
    }

    @GET
    @Path("/custom/{uid}/shapes")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getCustomShapes(@PathParam("uid") String uid, @Context Request request) {
        // The shapes list is filled only when the library exists, and the null check below returns
        // 204 before the empty default would be sent.
        CustomShapeLibrary library = customShapeDAO.get(uid);
        List<CustomShape> shapes = new ArrayList<>();
        if (library != null) {
            shapes = library.getShapes();
        }
        if (library == null) {
            return Response.noContent().build();
        }

        // Tagged by modify time alone, because the favorite flag does not affect the shapes
        // returned.
        EntityTag eTag = new EntityTag(String.valueOf(library.getModifyDate().getTime()));
        ResponseBuilder builder = request.evaluatePreconditions(eTag);
        if (builder == null) {
            // the users resource is not cached
            builder = Response.ok(shapes);
            builder.tag(eTag);
            logger.debug("building custom shape response");
        }
        else {
            logger.debug("use cached response");
        }
        return builder.build();
    }
}
