/*
 * Serves a diagram attached to one content object, held in ceo, over REST: its image map as XML,
 * and a check of whether the caller may edit it. The helpers and the target content are plain
 * fields with Lombok-generated accessors, so they must be set before any request method runs.
 * Successful replies carry no-cache headers. The edit check turns license, authorization, lookup
 * and I/O failures into HTTP statuses.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.license.exception.LicenseException;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.solmeno.plugin.confluence.diagram.DiagramManager;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.exception.SolmenoAuthorizationException;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;
import com.solmeno.plugin.confluence.util.Utils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
@Data
public class ContentEntityObjectDiagramResource {

    private static final Logger log = LoggerFactory.getLogger(ContentEntityObjectDiagramResource.class);

    private SolmenoPermissionHelper solmenoPermissionHelper;
    private SolmenoAttachmentManager solmenoAttachmentManager;
    private DiagramManager diagramManager;
    private FormatHelper formatHelper;
    /**
     * The content whose attachments are looked up by name; both endpoints read it, so it has to be
     * set first.
     */
    private ContentEntityObject ceo;

    /**
     * Get a diagram's image map data.
     *
     * @param diagramName Name of the Solmeno diagram
     * @param mapName     Name of the image map
     * @param scale       Scale of the diagram image
     */
    @GET
    @Path("/{diagramName}/map")
    @Produces("application/xml")
    public Response getImageMap(@PathParam("diagramName") String diagramName, @QueryParam("name") String mapName,
            @QueryParam("scale") Float scale) {
        // Finds the attachment on ceo by name, then asks the diagram manager for the map with the
        // given name and scale; scale is null when the query parameter is absent.
        Attachment attachment = solmenoAttachmentManager.getAttachmentOldWay(ceo, diagramName);
        final String imageMap = diagramManager.getDiagramImageMap(attachment, mapName, scale);
        // A missing map still answers 200, only with an empty body.
        if (imageMap != null) {
            return Response.ok().entity(imageMap).cacheControl(CacheControlProvider.getNoCache()).build();
        } else {
            return Response.ok().cacheControl(CacheControlProvider.getNoCache()).build();
        }
    }


    /**
     * This method will check if the user has permission to edit the diagram
     *
     * @param diagramName the name of the diagram to edit
     * @return The attachment ID and content type of the diagram to be edited
     */
    @GET
    @Path("/{diagramName}/permission")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @XsrfProtectionExcluded
    public Response getEditPermission(@PathParam("diagramName") String diagramName) {
        try {
            // Throws unless the caller may edit the named attachment on ceo; the returned content
            // supplies the id and the media type.
            Content attachment = solmenoPermissionHelper.canEditAttachmentOrThrow(ceo.getId(), diagramName);
            final Map<String, Object> response = new HashMap<String, Object>();
            response.put("attachmentId", attachment.getId().asLong());
            response.put("contentType", solmenoAttachmentManager.getMediaType(attachment));
            StringWriter gonWriter = new StringWriter();
            // Serialized with the shared object mapper, giving a body such as
            // {"attachmentId":123,"contentType":"..."}.
            Utils.OBJECT_MAPPER.writeValue(gonWriter, response);
            return Response.ok().entity(gonWriter.toString()).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (LicenseException e) {
            // Returns 402 Payment Required with the localized unlicensed message.
            return Response.status(402)
                    .entity(formatHelper.getText("solmeno.license.conf.error.unlicensedGeneralError")).build();
        } catch (SolmenoAuthorizationException e) {
            // Authorization failures answer 404 just as a missing diagram does, with the exception
            // message as the body.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (ObjectNotFoundException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (IOException e) {
            // An I/O failure while serializing the response becomes a 500.
            return Response.serverError().entity(e.getMessage()).build();
        }
    }

}
