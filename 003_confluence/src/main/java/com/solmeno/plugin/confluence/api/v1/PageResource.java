/*
 * Serves GET /pages/{id}/images. After the anonymous-access and view-permission checks it loads
 * the page or blog post and runs a site-wide attachment search. From the hits it keeps those whose
 * containing content is this page and whose MIME type Image.isValidContentType accepts, and turns
 * each back into an Attachment by its title. The found attachments are wrapped as ConfluenceImage
 * objects and returned in a LegacyImageResponse as XML or JSON, marked no-cache. Every failure
 * inside the try, a missing page included, goes to the inherited logExceptionAndCreateResponse.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.solmeno.plugin.confluence.api.v1.dto.LegacyImageResponse;
import com.solmeno.plugin.confluence.diagram.ConfluenceImage;
import com.solmeno.plugin.confluence.diagram.Image;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.plugin.confluence.util.CacheControlProvider;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Pages, as the older editor asks for them: the images attached to a page.
 */
@AnonymousSiteAccess
@Path("/pages")
public class PageResource extends AbstractResource {

    /**
     * Turns each matching search hit, given the page and the hit's display title, into an
     * Attachment.
     */
    private final SolmenoAttachmentManager solmenoAttachmentManager;
    /**
     * Guards the request before any content is loaded.
     */
    private final SolmenoPermissionHelper solmenoPermissionHelper;
    private final SolmenoPageManager solmenoPageManager;
    /**
     * Runs the attachment search.
     */
    private final SearchManager searchManager;
    /**
     * Supplies the permission query that is ANDed into the search, so the hits are limited by the
     * site's search permissions.
     */
    private final SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;

    @Inject
    public PageResource(SpacePermissionManager spacePermissionManager,
                        SolmenoAttachmentManager solmenoAttachmentManager,
                        SolmenoPermissionHelper solmenoPermissionHelper,
                        SolmenoPageManager solmenoPageManager,
                        SearchManager searchManager,
                        FormatHelper formatHelper,
                        SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory,
                        UserManager userManager) {
        // The space permissions, format helper and user manager go to AbstractResource; the other
        // services are kept in this class.
        super(spacePermissionManager, formatHelper, userManager);
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoPermissionHelper = solmenoPermissionHelper;
        this.solmenoPageManager = solmenoPageManager;
        this.searchManager = searchManager;
        this.siteSearchPermissionsQueryFactory = siteSearchPermissionsQueryFactory;
    }

    /**
     * The images (JPEG, PNG, GIF) attached to the page that the user may see, as ceoid and file
     * name.
     */
    @GET
    @Path("/{id}/images")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public Response getImages(@PathParam("id") long id) {
        // Sits outside the try, so an exception from the anonymous check is not turned into a
        // response by the catch below.
        checkAnonymous();
        try {
            solmenoPermissionHelper.canViewPageOrBlogpostOrThrow(id);
            ContentEntityObject ceo = solmenoPageManager.getContentOldWay(id);
            // A null entity becomes ObjectNotFoundException, which the catch handles like any
            // other error.
            if (ceo == null) {
                throw new ObjectNotFoundException("ceoId=" + id);
            }
            // The query is not tied to this page. It asks for every attachment the permission
            // query lets through, from offset 0 with Integer.MAX_VALUE as the limit and no sort.
            // The loop below does the page filtering, so its work grows with the number of
            // attachments on the site.
            ContentSearch search = new ContentSearch(BooleanQuery.andQuery(new ContentTypeQuery(ContentTypeEnum.ATTACHMENT),
                    siteSearchPermissionsQueryFactory.create()), null, 0, Integer.MAX_VALUE);
            List<ConfluenceImage> images = new ArrayList<>();
            // getAll() hands over every hit of the search at once.
            for (SearchResult result : searchManager.search(search).getAll()) {
                // containingContentId is compared as a string with ceo.getIdAsString(). Because
                // equals is called on the page's id, a hit without that field gives false instead
                // of an exception. For page 1234, a hit whose field reads "1234" and whose
                // attachmentMimeType passes Image.isValidContentType is kept.
                if (ceo.getIdAsString().equals(result.getExtraFields().get("containingContentId"))
                        && Image.isValidContentType(result.getExtraFields().get("attachmentMimeType"))) {
                    // The lookup uses the hit's display title on this page; a title that finds
                    // nothing gives null and is skipped below.
                    Attachment attachment = solmenoAttachmentManager.getAttachmentOldWay(ceo, result.getDisplayTitle());
                    if (attachment != null) {
                        images.add(new ConfluenceImage(attachment, null));
                    }
                }
            }
            // Sent with the no-cache header from CacheControlProvider, so each call asks the
            // server again.
            return Response.ok(new LegacyImageResponse(images)).cacheControl(CacheControlProvider.getNoCache()).build();
        } catch (Exception e) {
            // Exceptions from the permission check, the lookup or the search all end here.
            return logExceptionAndCreateResponse(e);
        }
    }
}
