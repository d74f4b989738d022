/*
 * Streams files from images/ on the context class path for any sub-path under /images.
 */
package com.solmeno.editor.jaxrs;

import java.io.IOException;
import java.net.URL;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/images")
public class ImageResource {

    private static final Logger logger = LoggerFactory.getLogger(ImageResource.class);

    @GET
    @Path("/{name : .+}")
    @Produces("application/octet-stream")
    public Response getJsResource(@PathParam("name") String name) throws IOException {
        logger.debug("name={}", name);
        // A ".." segment between slashes or backslashes ends the request with an empty 204
        // response, as a missing resource also does.
        for (String segment : name.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return Response.noContent().build();
            }
        }
        URL urlPath = Thread.currentThread().getContextClassLoader().getResource("images/" + name);
        logger.debug("urlPath={}", urlPath);
        if (urlPath == null) {
            return Response.noContent().build();
        }
        // The whole resource is read into memory before the response is built.
        return Response.ok(IOUtils.toByteArray(urlPath.openStream())).build();
    }

}
