/*
 * Serves diagram templates under /templates: template JSON, preview and thumbnail PNGs by template
 * id, and a transformed diagram for a stored attachment. Template content and images come from
 * TemplateManager, and JSON is parsed into a map and wrapped in a DiagramElement before
 * serialisation. The JSON and preview endpoints use the product version as an entity tag, so a
 * client whose cached tag matches gets the precondition response without the template body being
 * built. The transform endpoint checks view permission, converts the attachment to SOLMENO_JSON
 * through TransformerServiceManager and parses the result the same way.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.fasterxml.jackson.core.type.TypeReference;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramElement;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.transform.TransformerServiceManager;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;
import com.solmeno.plugin.confluence.util.Utils;
import com.solmeno.template.TemplateException;
import com.solmeno.template.TemplateManager;
import com.solmeno.transform.util.mime.MimeType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
@Path("/templates")
public class TemplateResource extends com.solmeno.template.jaxrs.TemplateResource {
    private static final Logger logger = LoggerFactory.getLogger(TemplateResource.class);

    private TemplateManager templateManager;
    private TransformerServiceManager transformerServiceManager;
    private SolmenoAttachmentManager solmenoAttachmentManager;
    private SolmenoProduct solmenoProduct;
    private SolmenoPermissionHelper solmenoPermissionHelper;

    @Inject
    public TemplateResource(final TemplateManager templateManager,
                            final TransformerServiceManager transformServiceManager,
                            final SolmenoAttachmentManager solmenoAttachmentManager,
                            final SolmenoProduct solmenoProduct,
                            final SolmenoPermissionHelper solmenoPermissionHelper) {
        // The parent also receives the TemplateManager, for the endpoints it defines itself.
        super(templateManager);
        this.templateManager = templateManager;
        this.transformerServiceManager = transformServiceManager;
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoProduct = solmenoProduct;
        this.solmenoPermissionHelper = solmenoPermissionHelper;
    }

    @GET
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getTemplate(@PathParam("id") String id, @Context Request request) {
        try {
            // The tag is the product version rather than a content hash, so clients treat a cached
            // template as unchanged until the version changes.
            EntityTag eTag = new EntityTag(solmenoProduct.getVersion());
            Response.ResponseBuilder responseBuilder = request.evaluatePreconditions(eTag);

            // A null builder means the client's tag did not match, so the template is read and
            // parsed; otherwise the builder already holds the precondition response and only gains
            // the cache header.
            if (responseBuilder == null) {
                responseBuilder = Response
                        .ok(getDiagramElement(templateManager.getTemplateContent(id)), "application/json")
                        .tag(eTag);
            }
            return responseBuilder.cacheControl(CacheControlProvider.getOneDay()).build();
        } catch(Exception e) {
            return Response.serverError().build();
        }
    }

    @GET
    @Path("/{id}/preview")
    @Produces("image/png")
    public Response getPreviewImage(@PathParam("id") String id, @Context Request request) {
        // The stream is fetched before the tag is compared, so an unknown id gives a 404 even when
        // the client's tag would have matched.
        InputStream is = templateManager.getPreviewImage(id);
        if (is == null) {
            throw new TemplateException(404, "Preview image not found " + id);
        }

        try {
            EntityTag eTag = new EntityTag(solmenoProduct.getVersion());
            Response.ResponseBuilder responseBuilder = request.evaluatePreconditions(eTag);

            if (responseBuilder == null) {
                responseBuilder = Response.ok(IOUtils.toByteArray(is)).tag(eTag);
            }
            return responseBuilder.cacheControl(CacheControlProvider.getOneMonth()).build();
        } catch (IOException e) {
            // Only a failure while reading the bytes lands here, and it is rethrown as a 500
            // TemplateException.
            throw new TemplateException(500, "Could not load image " + id);
        } finally {
            // Closing in finally releases the stream on every path, including the matched-tag path
            // that never reads it.
            Utils.closeQuietly(is);
        }
    }

    @GET
    @Path("/{id}/thumbnail")
    @Produces("image/png")
    public Response getThumbnailImage(@PathParam("id") String id, @Context Request request) {
        InputStream is = templateManager.getThumbnailImage(id);
        if (is == null) {
            throw new TemplateException(404, "Thumbnail image not found " + id);
        }

        try {
            // Unlike the preview, the thumbnail has no tag check, so every request reads and
            // returns the full image with a one-month cache header.
            return Response.ok(IOUtils.toByteArray(is)).cacheControl(CacheControlProvider.getOneMonth()).build();
        } catch (IOException e) {
            throw new TemplateException(500, "Could not load image " + id);
        } finally {
            Utils.closeQuietly(is);
        }
    }

    @GET
    @Path("/transform/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getTransformedTemplate(@PathParam("id") long attachmentId) {
        try {
            // Permission is checked before the attachment is loaded, so a denied caller gets 403
            // without any lookup or transform.
            if (!solmenoPermissionHelper.canViewAttachment(attachmentId)) {
                return Response.status(403)
                        .entity("you do not have permission to vew the attachment").build();
            }

            Attachment attachment = solmenoAttachmentManager.getAttachmentOldWay(attachmentId);

            // Converts the stored attachment to SOLMENO_JSON bytes, which are then parsed into the
            // same DiagramElement shape as template content.
            byte[] diagramBytes = transformerServiceManager.transform(attachment, MimeType.SOLMENO_JSON);
            return Response
                    .ok(getDiagramElement(diagramBytes), MediaType.APPLICATION_JSON_TYPE)
                    .build();
        } catch (Exception e) {
            logger.error("{}", e);
            // Any exception from the lookup, transform or parsing is logged and answered with a
            // bare 500.
            return Response.serverError().build();
        }
    }

    private DiagramElement getDiagramElement(String diagram) throws Exception {
        // The TypeReference subclass keeps the generic type, so Jackson builds a Map<String,
        // Object> whose nested objects and arrays become maps and lists.
        Map<String, Object> objectMap =  Utils.OBJECT_MAPPER.readValue(diagram, new TypeReference<Map<String, Object>>() {});
        DiagramElement diagramElement = new DiagramElement();
        diagramElement.setGon(objectMap);
        return diagramElement;
    }

    private DiagramElement getDiagramElement(byte[] diagramBytes) throws Exception {
        // Same parsing as the String overload, used for the byte output of the transformer.
        Map<String, Object> objectMap =  Utils.OBJECT_MAPPER.readValue(diagramBytes, new TypeReference<Map<String, Object>>() {});
        DiagramElement diagramElement = new DiagramElement();
        diagramElement.setGon(objectMap);
        return diagramElement;
    }
}
