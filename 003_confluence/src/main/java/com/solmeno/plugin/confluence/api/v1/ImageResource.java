/*
 * Returns an attachment's content as a base64 data URI in plain text. The request first passes the
 * anonymous-user check and a view-permission check on the attachment id. The endpoint answers 403
 * when the caller can't view the attachment, 404 when no attachment exists for the id, and
 * otherwise 200 with the URI as the body.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.AttachmentUtils;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AnonymousSiteAccess
@Path("/image")
public class ImageResource extends AbstractResource {

    private static final Logger logger = LoggerFactory.getLogger(ImageResource.class);
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final SolmenoPermissionHelper solmenoPermissionHelper;

    @Inject
    public ImageResource(SpacePermissionManager spacePermissionManager,
                         SolmenoAttachmentManager solmenoAttachmentManager,
                         SolmenoPermissionHelper solmenoPermissionHelper,
                         FormatHelper formatHelper,
                         UserManager userManager) {
        super(spacePermissionManager, formatHelper, userManager);
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoPermissionHelper = solmenoPermissionHelper;
    }

    @GET
    @Path("/{id}")
    @Produces(MediaType.TEXT_PLAIN)
    public Response getDataUrl(@PathParam("id") long attachmentId) {
        checkAnonymous();

        if (!solmenoPermissionHelper.canViewAttachment(attachmentId)) {
            return Response
                    .status(Response.Status.FORBIDDEN)
                    .entity("you do not have permission to vew the image")
                    .build();
        }
        Attachment attachment = solmenoAttachmentManager.getAttachmentOldWay(attachmentId);
        if (attachment == null) {
            // A missing attachment is logged at warn level with its id and answered with an empty
            // 404.
            logger.warn("No attachment found id={}", attachmentId);
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        // AttachmentUtils reads the attachment's content and builds the data URI string, which is
        // sent unchanged as the text body.
        String dataUrl = AttachmentUtils.getContentAsBase64Uri(solmenoAttachmentManager, attachment);
        return Response.ok(dataUrl).build();
    }
}
