/*
 * Exposes the shared stencil endpoints at /stencils with anonymous site access, passing the
 * injected ShapeLibraryManager to the parent resource, which holds the endpoint logic.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.solmeno.shape.ShapeLibraryManager;

import javax.inject.Inject;
import javax.ws.rs.Path;

@AnonymousSiteAccess
@Path("/stencils")
public class StencilResource extends com.solmeno.shape.jaxrs.StencilResource {
    @Inject
    public StencilResource(final ShapeLibraryManager shapeLibraryManager) {
        super(shapeLibraryManager);
    }
}
