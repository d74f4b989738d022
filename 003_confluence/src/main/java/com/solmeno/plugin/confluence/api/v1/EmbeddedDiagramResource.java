/*
 * Provides REST endpoints for public image links to diagram attachments. A caller who can view a
 * page and an attachment registers an embed, which stores an ActiveObjects row keyed by a random
 * UUID. Anyone holding that UUID can then fetch the rendered preview image or the row's metadata,
 * and every read or write runs inside ao.executeInTransaction. A global property can switch embed
 * links off: the image endpoint then serves a 404 SVG, and the metadata endpoint returns no
 * content. Administrators can page through all rows enriched with page and space details, and the
 * deactivate call removes the row for an attachment and page pair.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.link.LinkType;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.fasterxml.jackson.core.type.TypeReference;
import com.solmeno.plugin.confluence.api.v1.ao.EmbDiagramEntity;
import com.solmeno.plugin.confluence.api.v1.ao.EmbDiagramEntityManager;
import com.solmeno.plugin.confluence.api.v1.dto.AllEmbeddedDiagramResponse;
import com.solmeno.plugin.confluence.api.v1.dto.EmbeddedDiagramResponse;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagramManager;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.AttachmentUtils;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;
import com.solmeno.plugin.confluence.util.Utils;
import com.solmeno.transform.util.mime.MimeType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import net.java.ao.Query;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST APIs that deal with embedded diagrams
 */
@AnonymousSiteAccess
@Path("/embeddedDiagrams")
public class EmbeddedDiagramResource extends AbstractResource {

    private static final Logger log = LoggerFactory.getLogger(EmbeddedDiagramResource.class);

    @Context
    UriInfo uriInfo;

    private final PermissionManager permissionManager;
    private final ActiveObjects ao;
    private final GlobalSettingsManager settingsManager;
    private final ConfluenceDiagramManager diagramManager;
    private final ConfluencePropertyDAO propertyDAO;
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    private final SolmenoPageManager solmenoPageManager;
    private final SolmenoPermissionHelper solmenoPermissionHelper;
    private final EmbDiagramEntityManager embDiagramEntityManager;

    /**
     * The space permission manager, format helper and user manager are handed to AbstractResource
     * rather than stored here; the rest are kept for the endpoints below.
     */
    @Inject
    public EmbeddedDiagramResource(
            PermissionManager permissionManager,
            SpacePermissionManager spacePermissionManager,
            SolmenoPermissionHelper solmenoPermissionHelper,
            SolmenoPageManager solmenoPageManager,
            SolmenoAttachmentManager solmenoAttachmentManager,
            FormatHelper formatHelper,
            ActiveObjects ao,
            GlobalSettingsManager settingsManager,
            ConfluenceDiagramManager diagramManager,
            ConfluencePropertyDAO propertyDAO,
            EmbDiagramEntityManager embDiagramEntityManager,
            UserManager userManager) {

        super(spacePermissionManager, formatHelper, userManager);

        this.ao = ao;
        this.settingsManager = settingsManager;
        this.diagramManager = diagramManager;
        this.propertyDAO = propertyDAO;
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoPageManager = solmenoPageManager;
        this.solmenoPermissionHelper = solmenoPermissionHelper;
        this.embDiagramEntityManager = embDiagramEntityManager;
        this.permissionManager = permissionManager;
    }

    /**
     * Streams the bundled icons/error-404.svg from the class path with status 404, so an image tag
     * pointing at a disabled or unknown link shows an error picture. The no-cache and Expires
     * headers stop browsers from keeping it, and any failure is passed to
     * logExceptionAndCreateResponse.
     */
    private Response build404ErrorUri() {
        try {
            final InputStream imageStream = getClass().getClassLoader().getResourceAsStream("icons/error-404.svg");
            return Response.ok(imageStream, MimeType.IMAGE_SVG.getContentType())
                    .header("X-Robots-Tag", "noindex, nofollow, noimageindex")
                    .header("Cache-Control", "no-cache, no-store, must-revalidate")
                    .header("Expires", "0")
                    .status(404)
                    .build();
        } catch (Exception error) {
            return logExceptionAndCreateResponse(error);
        }
    }

    /**
     * Creates a new embedded diagram
     * @return an EmbeddedDiagramResponse instance to JSON
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response createEmbedImage(final String request) {
        // Runs the base class anonymous-user check before the request body is parsed or any row is
        // touched.
        checkAnonymous();
        // The existing-row lookup and the insert share one transaction, and exceptions are caught
        // inside the lambda and turned into a response, so the caller always gets a Response back.
        return ao.executeInTransaction(() -> {
            try {
                // Request values
                Map<String, Object> objectMap = Utils.OBJECT_MAPPER.readValue(request, new TypeReference<Map<String, Object>>() {
                });
                // An id is taken only when the key is present and its string form passes
                // NumberUtils.isParsable. For example, 12345 or "12345" gives 12345L, and "abc"
                // gives null and an ObjectNotFoundException. "12.5" passes isParsable, but
                // Long.parseLong then throws, and the catch below handles it.
                Long attachmentId = objectMap.containsKey("attachmentId") && NumberUtils.isParsable(objectMap.get("attachmentId").toString()) ? Long.parseLong(objectMap.get("attachmentId").toString(), 10) : null;
                if (attachmentId == null) {
                    throw new ObjectNotFoundException("Attachment ID not provided");
                }
                Long pageId = objectMap.containsKey("pageId") && NumberUtils.isParsable(objectMap.get("pageId").toString()) ? Long.parseLong(objectMap.get("pageId").toString(), 10) : null;
                if (pageId == null) {
                    throw new ObjectNotFoundException("Page ID not provided");
                }
                // Check that the user can view the specified page
                solmenoPermissionHelper.canViewPageOrBlogpostOrThrow(pageId);
                // Check that the user can view the specified attachment
                if (!solmenoPermissionHelper.canViewAttachment(attachmentId)) {
                    // Returning here leaves the transaction without creating a row.
                    return Response
                            .status(Response.Status.FORBIDDEN)
                            .entity("you do not have permission to perform that action")
                            .build();
                }
                // A row that already exists for the same attachment and page is reused, so
                // repeated calls return the same uid and URL instead of adding duplicates.
                EmbDiagramEntity ed;
                EmbDiagramEntity[] existingEmbed = ao.find(EmbDiagramEntity.class, Query.select().where("ATTACHMENT_ID = ? and PAGE_ID = ?", attachmentId, pageId).limit(1));
                if (existingEmbed.length > 0) {
                    ed = existingEmbed[0];
                } else {
                    // The random UUID is the public identifier; both GET endpoints look rows up by
                    // it.
                    String uid = UUID.randomUUID().toString();
                    Attachment diagramAttachment = solmenoAttachmentManager.getAttachmentOldWay(attachmentId);
                    // The link targets the image rendering of the diagram attachment. Its file
                    // extension becomes part of the URL and is stored so getEmbedImage can pick a
                    // content type.
                    Attachment imageAttachment = AttachmentUtils.getImageAttachment(solmenoAttachmentManager, diagramAttachment);
                    // Create a new row to store the embedded diagram information
                    ed = ao.create(EmbDiagramEntity.class);
                    // New rows start with zero views and are marked activated.
                    ed.setViewCount(0L);
                    ed.setActivated(true);
                    ed.setAttachmentId(attachmentId);
                    ed.setPageId(pageId);
                    ed.setUid(uid);
                    // The URL is the base from getBaseUrl, then uid, a dot and the extension, e.g.
                    // ".../embeddedDiagrams/<uid>.png", which matches the /{id}.{ext} route of
                    // getEmbedImage.
                    ed.setEmbedUrl(getBaseUrl() + uid + "." + imageAttachment.getFileExtension());
                    ed.setExtension(imageAttachment.getFileExtension());
                    ed.save();
                }
                return Response.ok().entity(new EmbeddedDiagramResponse(ed)).build();
            } catch (Exception error) {
                return logExceptionAndCreateResponse(error);
            }
        });
    }

    /**
     * Returns the diagram rendered as an Image
     * @return a binary response containing an image
     */
    @GET
    @Path("/{id}.{ext}")
    public Response getEmbedImage(@PathParam("id") String id) {
        // When embed links are disabled, every image request gets the 404 SVG before any database
        // access.
        if (propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_DISABLE_EMBED_LINK)) {
            return build404ErrorUri();
        }
        try {
            // Lookup and view counting happen in one transaction. Each found request raises
            // viewCount by one, e.g. 4 becomes 5, before the image is rendered.
            EmbDiagramEntity image = ao.executeInTransaction(() -> {
                final EmbDiagramEntity[] eds = ao.find(EmbDiagramEntity.class, Query.select().where("UID = ?", id).limit(1));

                if (eds.length == 0) {
                    // Throwing here leaves the lambda and is caught below as
                    // ObjectNotFoundException, which yields the 404 image.
                    throw new ObjectNotFoundException("Embedded diagram not found");
                }
                final EmbDiagramEntity ed = eds[0];
                ed.setViewCount(ed.getViewCount() + 1L);
                ed.save();

                return eds[0];
            });
            // Preview bytes come from diagramManager for the stored attachment id. The ext segment
            // of the request path is not read; the stored extension decides the content type.
            byte[] imageBytes = diagramManager.getPreviewImage(image.getAttachmentId(), null);
            MimeType type;
            try {
                final String ext = image.getExtension();
                type = MimeType.getByExtension(ext);
            } catch (Exception e) {
                // PNG is used whenever getByExtension throws for the stored extension.
                type = MimeType.IMAGE_PNG; //normal return content type for expected failures
            }
            // The no-cache headers make every view reach the server, and the robots tag asks
            // search engines not to index the image.
            return Response.ok(imageBytes, type.getContentType())
                    .header("X-Robots-Tag", "noindex, nofollow, noimageindex")
                    .header("Cache-Control", "no-cache, no-store, must-revalidate")
                    .header("Expires", "0")
                    .build();
        } catch (ObjectNotFoundException e) {
            // Missing rows and every other failure both produce the same 404 image, which is what
            // an image tag can display.
            return build404ErrorUri();
        } catch (Exception e) {
            return build404ErrorUri();
        }
    }

    /**
     * Returns the embedded diagram information
     * @return an EmbeddedDiagramResponse instance to JSON
     */
    @GET
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getEmbed(@PathParam("id") final String id) {
        // With embed links disabled, the metadata request answers 204 with no body and never
        // queries the table.
        if (propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_DISABLE_EMBED_LINK)) {
            return Response.noContent().build();
        }
        return ao.executeInTransaction(() -> {

            // Only reads the row by uid; unlike the image endpoint, it leaves viewCount unchanged.
            final EmbDiagramEntity[] ed = ao.find(EmbDiagramEntity.class, Query.select().where("UID = ?", id).limit(1));

            if (ed.length == 0) {
                throw new ObjectNotFoundException("Embedded diagram not found");
            }
            return Response.ok().entity(new EmbeddedDiagramResponse(ed[0]))
                    .header("X-Robots-Tag", "noindex, nofollow, noimageindex")
                    .build();
        });

    }

    /**
     * @return a list of AllEmbeddedDiagramResponse objects
     */
    @GET
    @Path("/all/{offset}/{limit}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllEmbed(@PathParam("offset") final int offset, @PathParam("limit") final int limit) {

        // Listing is restricted to Confluence administrators; any other user, including an
        // anonymous one, gets status 401 with a message.
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (!permissionManager.isConfluenceAdministrator(user)) {
            return Response.status(401).entity("You must be a Confluence administrator to make this request").build();
        }
        return ao.executeInTransaction(() -> {

            // The path values go straight into the query, so /all/20/10 returns at most ten rows
            // after skipping the first twenty.
            List<AllEmbeddedDiagramResponse> embDiagramResList = new ArrayList<>();
            //get all ao here
            for (EmbDiagramEntity tempEd : ao.find(EmbDiagramEntity.class, Query.select().offset(offset).limit(limit))) {

                //find page from page id, and get space and title
                Content page = solmenoPageManager.getPage(tempEd.getPageId());
                // Fields default to empty strings, so a row whose page can no longer be found is
                // still listed with a blank URL, page name, space and title.
                String pageURL = "";
                String pageName = "";
                String spaceName = "";
                String title = "";
                if (page != null) {
                    // The page URL is the path of the page's WEB_UI link.
                    pageURL = page.getLinks().get(LinkType.WEB_UI).getPath();
                    pageName = page.getTitle();
                    spaceName = page.getSpace().getName();
                    // The attachment is looked up only when the page was found, and its display
                    // title becomes the row's title.
                    Attachment attachment = solmenoAttachmentManager.getAttachmentOldWay(tempEd.getAttachmentId());
                    title = attachment.getDisplayTitle();
                }
                AllEmbeddedDiagramResponse tempAllEmbedResp = new AllEmbeddedDiagramResponse(tempEd);
                tempAllEmbedResp.setPageURL(pageURL);
                tempAllEmbedResp.setPageName(pageName);
                tempAllEmbedResp.setSpaceName(spaceName);
                tempAllEmbedResp.setTitle(title);
                // Every row carries the same overall count from embDiagramEntityManager, which is
                // queried again on each loop pass.
                tempAllEmbedResp.setExternalLinkCount(embDiagramEntityManager.solmenoExternalLinksCount());
                embDiagramResList.add(tempAllEmbedResp);
            }
            return Response.ok()
                    .entity(embDiagramResList)
                    .header("X-Robots-Tag", "noindex, nofollow, noimageindex")
                    .build();
        });
    }

    /**
     Deactivates an existing embedded diagram
     * @return a response code
     */
    @POST
    @Path("/deactivate")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response deactivateEmbedLink(final String request) {
        // Same anonymous-user check as createEmbedImage.
        checkAnonymous();
        return ao.executeInTransaction(() -> {
            try {
                // Request values
                Map<String, Object> objectMap = Utils.OBJECT_MAPPER.readValue(request, new TypeReference<Map<String, Object>>() { });
                // The ids are parsed by the same rules as in createEmbedImage. Here the attachment
                // permission is checked before pageId is read.
                Long attachmentId = objectMap.containsKey("attachmentId") && NumberUtils.isParsable(objectMap.get("attachmentId").toString()) ? Long.parseLong(objectMap.get("attachmentId").toString(), 10) : null;
                if (attachmentId == null) {
                    throw new ObjectNotFoundException("Attachment ID not provided");
                }

                // Check for access
                if (!solmenoPermissionHelper.canViewAttachment(attachmentId)) {
                    return Response
                            .status(Response.Status.FORBIDDEN)
                            .entity("you do not permission to perform that action")
                            .build();
                }

                Long pageId = objectMap.containsKey("pageId") && NumberUtils.isParsable(objectMap.get("pageId").toString()) ? Long.parseLong(objectMap.get("pageId").toString(), 10) : null;
                if (pageId == null) {
                    throw new ObjectNotFoundException("Page ID not provided");
                }
                // Delete the active embedded diagram, if there is one
                EmbDiagramEntity[] existingEmbed = ao.find(EmbDiagramEntity.class, Query.select().where("ATTACHMENT_ID = ? AND PAGE_ID = ? AND ACTIVATED = ?", attachmentId, pageId, true).limit(1));
                // Only a row with ACTIVATED true matches, and it is deleted rather than flagged. A
                // later create for the same pair therefore makes a new uid and URL.
                if (existingEmbed.length > 0) {
                    EmbDiagramEntity ed = existingEmbed[0];
                    ao.delete(ed);
                }

                // Answers 200 with no body whether or not a row was found and removed.
                return Response.ok().build();
            } catch (Exception error) {
                return logExceptionAndCreateResponse(error);
            }
        });
    }

    /**
     * Returns the base URL of embedded diagram links
     * @return the base URL to which the diagram uid and extension are appended
     */
    String getBaseUrl() {
        // Appends the plugin's REST path to the global base URL. For a base "B", it gives
        // "B/rest/solmeno/1.0/embeddedDiagrams/", to which createEmbedImage adds uid, a dot and
        // the extension.
        return settingsManager.getGlobalSettings().getBaseUrl() + "/rest/solmeno/1.0/embeddedDiagrams/";
    }

}
