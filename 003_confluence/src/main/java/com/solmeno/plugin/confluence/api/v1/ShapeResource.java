/*
 * Publishes the shared ShapeResource endpoints under /shapes with anonymous site access, handing
 * the injected ShapeLibraryManager to the parent constructor.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.solmeno.shape.ShapeLibraryManager;

import javax.inject.Inject;
import javax.ws.rs.Path;

@AnonymousSiteAccess
@Path("/shapes")
public class ShapeResource extends com.solmeno.shape.jaxrs.ShapeResource {
    @Inject
    public ShapeResource(ShapeLibraryManager shapeLibraryManager) {
        super(shapeLibraryManager);
    }
}
