/*
 * Serves JavaScript and CSS by rendering Velocity templates chosen from the request path. The
 * constructor configures one static engine with a file loader and a classpath loader, and the GET
 * handler builds a template name from the path, merges it with a small context and returns the
 * text with a matching content type, or 404 when no template is found.
 */
package com.solmeno.editor.jaxrs;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/resource")
public class ClientResource {

    private static final Logger logger = LoggerFactory.getLogger(ClientResource.class);

    // Its own engine: the shared Velocity singleton keeps the first resource's loader path, not jsBaseDir
    private static final VelocityEngine velocity = new VelocityEngine();
 
    /**
     * Runs on each instantiation against the static engine; the file loader is tried before the
     * classpath loader, and without the jsBaseDir property no file path is set.
     */
    public ClientResource() {
        logger.info("Initializing Velocity...");
        try {
            Properties p = new Properties();
            p.setProperty("resource.loader", "file,class");
            p.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
            String templateBaseDir = System.getProperty("jsBaseDir");
            if (templateBaseDir != null) {
                p.setProperty("file.resource.loader.path", templateBaseDir);
            }
            // Disabling the file cache makes edited templates on disk visible without a restart.
            p.setProperty("file.resource.loader.cache", "false");
            p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            p.setProperty("velocimacro.library.autoreload", "true");
            velocity.init(p);
        } catch (Exception e) {
            // The exception is only logged, so construction still succeeds.
            logger.error("{}", e);
        }
    }


    @GET
    @Path("/{name}.{type}")
    @Produces({"text/javascript", "text/css", "application/octet-stream"})
    public Response getJsResource(@PathParam("name") String resourceName, @PathParam("type") String resourceType) {
        // For example, GET /resource/editor.js gives "/js/concat-editor.js.vm".
        String templateName = "/" + resourceType + "/concat-" + resourceName + "." + resourceType + ".vm";
        logger.debug("templateName={}", templateName);

        try {
            // Only a missing template becomes 404; other Velocity exceptions leave this method.
            Template template = velocity.getTemplate(templateName, "UTF-8");

            VelocityContext context = new VelocityContext();
            // Types other than js and css keep octet-stream and get no templatePath.
            String contentType = "application/octet-stream";
            if ("js".equals(resourceType)) {
                context.put("templatePath", "/js");
                contentType = "text/javascript";
            } else if ("css".equals(resourceType)) {
                context.put("templatePath", "/css");
                contentType = "text/css";
            }
            Writer writer = new StringWriter();
            template.merge(context, writer);
            return Response.ok().entity(writer.toString()).type(contentType).build();
        } catch (ResourceNotFoundException e) {
            logger.warn("No template found", e);
            return Response.status(404).build();
        }
    }
   
}
