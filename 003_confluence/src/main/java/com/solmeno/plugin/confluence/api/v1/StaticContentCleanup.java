/*
 * Serves admin-only REST endpoints under /admin/static-content for reviewing and removing recorded
 * static-content attachments. Clients can page through the recorded entries, read their total
 * count, remove one entry, and read or set a finished state. Every operation delegates to
 * StaticContentManager. Each guarded endpoint first calls isAdminUser against the user bound to
 * the current request thread and returns a bare 403 before touching the manager. Listings arrive
 * as StaticContentRemoved records and are mapped by buildResponse into StaticContentEntry DTOs for
 * JSON output.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.solmeno.plugin.confluence.api.v1.ao.StaticContentRemoved;
import com.solmeno.plugin.confluence.api.v1.dto.StaticContentCount;
import com.solmeno.plugin.confluence.api.v1.dto.StaticContentEntry;
import com.solmeno.plugin.confluence.api.v1.dto.StaticContentStateDTO;
import com.solmeno.plugin.confluence.util.StaticContentManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/admin/static-content")
public class StaticContentCleanup {

    private static final Logger log = LoggerFactory.getLogger(StaticContentCleanup.class);

    /**
     * Holds the listing, counting, removal and finished-state operations that the endpoints
     * delegate to.
     */
    private final StaticContentManager staticContentManager;
    private final PermissionManager permissionManager;

    @Inject
    private boolean isAdminUser() {
        // A null user, meaning nobody is signed in on this request thread, fails the check without
        // permissionManager being called.
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        return (confluenceUser != null && permissionManager.isConfluenceAdministrator(confluenceUser));
    }

    /**
     * Copies attachment id, attachment name, page name and space name from each record, keeping
     * the manager's order; an empty array gives an empty list.
     */
    private List<StaticContentEntry> buildResponse(StaticContentRemoved[] attachments) {
        return Arrays
            .stream(attachments)
            .map(a -> new StaticContentEntry(a.getAttachmentId(), a.getAttachmentName(), a.getPageName(), a.getSpaceName()))
            .collect(Collectors.toList());
    }

    @GET
    @Path("/files")
    @Produces(MediaType.APPLICATION_JSON)
    @XsrfProtectionExcluded
    public Response getAttachments(@QueryParam("offset") Integer offset, @QueryParam("limit") Integer limit) {
        if(!isAdminUser()) {
            return Response.status(403).build();
        }

        // Only missing parameters are defaulted, so a request with neither asks the manager for
        // offset 0 and limit 10, while zero or negative values are passed through unchanged.
        if (offset == null) {
            offset = 0;
        }
        if (limit == null) {
            limit = 10;
        }
        StaticContentRemoved[] listings = staticContentManager.getStaticContentListings(offset, limit);
        return Response.ok().entity(buildResponse(listings)).build();
    }

    @POST
    @Path("/remove")
    public Response removeAttachment(@QueryParam("attId") String attId, @QueryParam("attName") String attName,
                                     @QueryParam("pageName") String pageName, @QueryParam("spaceName") String spaceName) {
        // The admin check sits inside the try, so an exception from it or from the removal becomes
        // a 500 whose body is the exception message.
        try {
            if(!isAdminUser()) {
                return Response.status(403).build();
            }

            staticContentManager.removeAttachment(attId, attName, pageName, spaceName);
            return Response.ok().build();
        } catch (Exception e) {
            return Response.status(500).entity(e.getMessage()).build();
        }
    }

    @GET
    @Path("/counts")
    @Produces(MediaType.APPLICATION_JSON)
    @XsrfProtectionExcluded
    public Response getStaticContentCounts() {
        if(!isAdminUser()) {
            return Response.status(403).build();
        }
        // The count is wrapped in StaticContentCount so the response is a JSON object rather than
        // a bare number.
        int count = staticContentManager.getAttachmentCount();
        StaticContentCount countObj = new StaticContentCount(count);
        return Response.ok().entity(countObj).build();
    }

    @GET
    @Path("/finished")
    @Produces(MediaType.APPLICATION_JSON)
    @XsrfProtectionExcluded
    public Response getFinished() {
        // Returns the manager's current state wrapped in StaticContentStateDTO.
        StaticContentStateDTO state = new StaticContentStateDTO(staticContentManager.getState());
        return Response.ok().entity(state).build();
    }

    @POST
    @Path("/finish")
    public Response setFinished() {
        if(!isAdminUser()) {
            return Response.status(403).build();
        }
        // Records the finished state through the manager, which getFinished then reports.
        staticContentManager.setFinished();
        return Response.ok().build();
    }

    /**
     * Both dependencies are supplied here and stored in final fields, so every endpoint uses the
     * same manager instances.
     */
    public StaticContentCleanup(StaticContentManager staticContentManager, PermissionManager permissionManager) {
        this.staticContentManager = staticContentManager;
        this.permissionManager = permissionManager;
    }
}
