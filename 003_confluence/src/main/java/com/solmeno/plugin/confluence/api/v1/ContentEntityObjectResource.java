/*
 * REST endpoints under /ceo that act on one Confluence content entity (page or blog post) chosen
 * by numeric id. They check edit rights, list attachments filtered by file extension, return
 * anchors, a tiny URL, or image attachments with thumbnails, and find a page and diagram
 * attachment by space, title and name. Most endpoints resolve the id through getEntity and wrap
 * their work in try/catch, so failures become responses from logExceptionAndCreateResponse.
 * getTiny, getAttachedImages and the /diagrams locator let exceptions reach the framework instead.
 * Responses built here set no-cache headers.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.thumbnail.CannotGenerateThumbnailException;
import com.atlassian.confluence.pages.thumbnail.ThumbnailInfo;
import com.atlassian.confluence.pages.thumbnail.ThumbnailManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.solmeno.plugin.confluence.api.v1.dto.CeoResponse;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramElement;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramSearchResponse;
import com.solmeno.plugin.confluence.api.v1.dto.ImageResponse;
import com.solmeno.plugin.confluence.api.v1.dto.TinyUrlResponse;
import com.solmeno.plugin.confluence.diagram.ConfluenceImage;
import com.solmeno.plugin.confluence.diagram.DiagramManager;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.diagram.Image;
import com.solmeno.plugin.confluence.exception.SolmenoConfigurationException;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.macro.SolmenoMacroUtil;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.plugin.confluence.util.ContentPermissionUtils;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.InvalidDataAccessApiUsageException;

/**
 * These annotations apply to every endpoint below. Because anonymous site access is allowed, each
 * endpoint calls checkAnonymous itself, directly or through getEntity.
 */
@AnonymousSiteAccess
@Path("/ceo")
public class ContentEntityObjectResource extends AbstractResource {

    private final static Logger log = LoggerFactory.getLogger(ContentEntityObjectResource.class);

    private final SolmenoPageManager solmenoPageManager;
    private final FormatHelper formatHelper;
    private final ContextPathHolder contextPathHolder;
    private final SolmenoMacroUtil solmenoMacroUtil;
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final SolmenoPermissionHelper solmenoPermissionHelper;
    private final ThumbnailManager thumbnailManager;
    private final ActiveObjects ao;
    private final DiagramManager diagramManager;
    private final ContentPermissionUtils contentPermissionUtils;

    /**
     * spacePermissionManager and userManager are only handed to the superclass. formatHelper is
     * both passed up and kept here for DTO building.
     */
    @Inject
    public ContentEntityObjectResource(SpacePermissionManager spacePermissionManager,
                                       SolmenoPageManager solmenoPageManager,
                                       FormatHelper formatHelper,
                                       ContextPathHolder contextPathHolder,
                                       SolmenoMacroUtil solmenoMacroUtil,
                                       SolmenoAttachmentManager solmenoAttachmentManager,
                                       SolmenoPermissionHelper solmenoPermissionHelper,
                                       ThumbnailManager thumbnailManager,
                                       ActiveObjects ao,
                                       UserManager userManager,
                                       DiagramManager diagramManager,
                                       ContentPermissionUtils contentPermissionUtils) {
        super(spacePermissionManager, formatHelper, userManager);
        this.solmenoPageManager = solmenoPageManager;
        this.formatHelper = formatHelper;
        this.contextPathHolder = contextPathHolder;
        this.solmenoMacroUtil = solmenoMacroUtil;
        this.solmenoPermissionHelper = solmenoPermissionHelper;
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.thumbnailManager = thumbnailManager;
        this.ao = ao;
        this.diagramManager = diagramManager;
        this.contentPermissionUtils = contentPermissionUtils;
    }

    /**
     * Returns an empty 200 when canEditPageOrBlogpostOrThrow returns normally. Any exception it
     * throws, including a missing page, is turned into an error response by the catch.
     */
    @GET
    @Path("/{id}/permission")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @XsrfProtectionExcluded
    public Response getCreatePermission(@PathParam("id") final long id) {
        checkAnonymous();
        try {
            solmenoPermissionHelper.canEditPageOrBlogpostOrThrow(id);
            return Response.ok().cacheControl(CacheControlProvider.getNoCache()).build();
        } catch(Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * Without an HTTP method annotation this is a sub-resource locator: the rest of the path is
     * served by the returned object. getEntity runs outside any try, so an unknown id escapes as
     * ObjectNotFoundException instead of going through logExceptionAndCreateResponse.
     */
    @Path("/{id}/diagrams")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @XsrfProtectionExcluded
    public ContentEntityObjectDiagramResource locateContentEntityObjectDiagramResource(@PathParam("id") final long id) {
        final ContentEntityObject ceo = getEntity(id);
        // The sub-resource is created with new rather than injected, so the entity and
        // collaborators it is given are passed in through setters before it is returned.
        ContentEntityObjectDiagramResource contentEntityObjectDiagramResource = new ContentEntityObjectDiagramResource();
        contentEntityObjectDiagramResource.setSolmenoAttachmentManager(solmenoAttachmentManager);
        contentEntityObjectDiagramResource.setSolmenoPermissionHelper(solmenoPermissionHelper);
        contentEntityObjectDiagramResource.setCeo(ceo);
        contentEntityObjectDiagramResource.setFormatHelper(formatHelper);
        contentEntityObjectDiagramResource.setDiagramManager(diagramManager);
        return contentEntityObjectDiagramResource;
    }

    /**
     * ext is a comma-separated list matched exactly and case-sensitively against each attachment's
     * file extension. For example, ext=png,svg matches "png" and "svg", but "png, svg" yields "
     * svg", which never matches because nothing is trimmed.
     */
    @GET
    @Path("/{id}/attachments")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getSupportedImportFiles(@PathParam("id") final long id, @QueryParam("ext") final String extensions) {

        checkAnonymous();

        try {
            final ContentEntityObject ceo = getEntity(id);

            // A missing ext parameter is thrown inside the try, so the caller gets the error
            // response rather than an empty list. An empty ext splits to a list holding one empty
            // string.
            if (extensions==null) {
                throw new SolmenoConfigurationException("No mime-types specified");
            }

            log.debug("Requested extensions={}", extensions);
            final List<String> extensionList = Arrays.asList(extensions.split(","));
            DiagramSearchResponse diagramSearchResponse = new DiagramSearchResponse();

            // Only the latest version of each attachment is considered, so older versions never
            // appear in the result.
            List<Attachment> attachments = solmenoAttachmentManager.getLatestVersionsOfAttachmentsOldWay(ceo);
            for(Attachment attachment : attachments) {
                log.debug("Attachment named={} mimeType={}", attachment.getFileName(), attachment.getMediaType());
                // An attachment is listed only when its extension matches and the current user may
                // view it. Unreadable attachments are skipped silently.
                if (extensionList.contains(attachment.getFileExtension())
                        && contentPermissionUtils.canView(attachment)) {
                    diagramSearchResponse.getDiagrams().add(new DiagramElement(attachment, formatHelper));
                    log.debug("Matches requested extension={}", attachment.getFileExtension());
                }
            }

            return Response.ok(diagramSearchResponse).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch(Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    @GET
    @Path("/{id}/anchors")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getAnchors(@PathParam("id") final long id) {

        checkAnonymous();

        try {
            // getEntity is inside the try here, so an unknown id becomes an error response.
            final ContentEntityObject ceo = getEntity(id);
            return Response.ok(solmenoMacroUtil.getAnchors(ceo)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch(Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * This endpoint returns the DTO directly instead of a Response. It sets no cache header, and a
     * missing entity propagates from getEntity uncaught.
     */
    @GET
    @Path("/{id}/tiny")
    @Produces(MediaType.APPLICATION_JSON)
    public TinyUrlResponse getTiny(@PathParam("id") long id) {
        final ContentEntityObject ceo = getEntity(id);

        log.debug("contextPathHolder.getContextPath()={}", contextPathHolder.getContextPath());
        return new TinyUrlResponse(ceo, contextPathHolder.getContextPath());
    }

    /**
     * Nothing here is wrapped in try/catch, so lookup or permission exceptions reach the framework
     * directly.
     */
    @GET
    @Path("/{id}/images")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAttachedImages(@PathParam("id") final long id) {

        checkAnonymous();

        final ContentEntityObject ceo = getEntity(id);

        List<ConfluenceImage> images = new ArrayList<ConfluenceImage>();

        List<Attachment> attachments = solmenoAttachmentManager.getLatestVersionsOfAttachmentsOldWay(ceo);

        for (Attachment attachment : attachments) {
            // An image is included only after three filters: a valid image type without the marker
            // comment, view permission on the attachment, and a non-null thumbnail.
            if (isValidImage(attachment)) {
                // Only include attachments the current user is allowed to view.
                if (solmenoPermissionHelper.canViewAttachment(attachment.getId())) {
                    ThumbnailInfo thumbnailInfo = getThumbnailInfoFromAttachment(attachment);
                    // A thumbnail that could not be generated comes back as null, so that
                    // attachment is dropped from the list without an error.
                    if (thumbnailInfo!=null) {
                        images.add(new ConfluenceImage(attachment, thumbnailInfo));
                    }
                }
            }
        }
        ImageResponse imageResponse = new ImageResponse(images);
        return Response.ok(imageResponse).cacheControl(CacheControlProvider.getNoCache()).build();
    }

    /**
     * Fetches thumbnail info inside an ActiveObjects transaction. The two caught exception types
     * are logged and produce null. Any other exception propagates out of executeInTransaction to
     * the caller.
     */
    private ThumbnailInfo getThumbnailInfoFromAttachment(final Attachment attachment) {
        return ao.executeInTransaction(new TransactionCallback<ThumbnailInfo>(){
                    @Override
                    public ThumbnailInfo doInTransaction() {
                        ThumbnailInfo tempThumbnailInfo = null;
                        try {
                            tempThumbnailInfo = thumbnailManager.getThumbnailInfo(attachment);
                        } catch (CannotGenerateThumbnailException e) {
                            log.error("{}", e);
                        } catch (InvalidDataAccessApiUsageException e) {
                            log.error("{}", e);
                        }
                        return tempThumbnailInfo;
                    }
                });
    }

    @GET
    @Path("/find/space/{space}/page/{name}/name/{diagramName}")
    public Response getContentEntityObjectFromName(@PathParam("space") final String spaceKey, @PathParam("name") final String pageName,
                                                   @PathParam("diagramName") final String diagramName) {
        checkAnonymous();

        try {
            // The permission helper both checks edit rights and returns the page. A missing page
            // or lacking permission throws, and the catch turns that into the response.
            Content page = solmenoPermissionHelper.canEditPageOrBlogpostOrThrow(spaceKey, pageName);
            Content diagramAttachment = solmenoAttachmentManager.getAttachment(page, diagramName);
            return Response.ok().entity(new CeoResponse(page.getId().asLong(),diagramAttachment.getId().asLong()))
                    .cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            return logExceptionAndCreateResponse(e);
        }
    }

    /**
     * Returns the content entity with the given id.
     *
     * @throws ObjectNotFoundException if no entity exists for the id
     */
    private ContentEntityObject getEntity(final long id) {
        // Repeated here so that callers which skip their own checkAnonymous, such as getTiny and
        // the /diagrams locator, still pass through it.
        checkAnonymous();
        ContentEntityObject ceo = solmenoPageManager.getContentOldWay(id);
        // A null lookup is turned into ObjectNotFoundException carrying the id, so callers never
        // see a null entity.
        if (ceo==null) {
            throw new ObjectNotFoundException("ceoId=" + id);
        }
        return ceo;
    }

    /**
     * Returns false for null. Otherwise the media type must be accepted by
     * Image.isValidContentType, and the version comment must not contain "SOLMENO". The comment
     * test is case-sensitive: "exported by SOLMENO" excludes the attachment, while a blank comment
     * or "solmeno" keeps it.
     */
    private boolean isValidImage (Attachment attachment) {
        if (attachment == null) {
            return false;
        }
        log.debug("Content type for image " + attachment.getFileName() + " is " + attachment.getMediaType());
        return Image.isValidContentType(attachment.getMediaType()) &&
                (StringUtils.isBlank(attachment.getVersionComment()) || !StringUtils.contains(attachment.getVersionComment(),
                        "SOLMENO"));
    }
}
