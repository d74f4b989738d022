/*
 * Administrator-only REST endpoints that count the keys in the autosave Bandana context or empty
 * it. The remove endpoint handles each key by the type of its value. A ConfluenceDiagram value is
 * copied into the ActiveObjects draft tables, but only when no draft row for the same page id and
 * file name exists yet. A DraftIndex value or a value of any other type is only logged. In every
 * case the key is then deleted from Bandana. Both endpoints answer a caller who is not a
 * Confluence administrator with 401 and an empty JSON object.
 */
package com.solmeno.plugin.confluence.api.v1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.solmeno.plugin.confluence.api.v1.ao.DiagramDraftEntity;
import com.solmeno.plugin.confluence.api.v1.ao.DraftContentEntity;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.diagram.ConfluenceKey;
import com.solmeno.plugin.confluence.draft.DraftIndex;

import java.util.UUID;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.java.ao.Query;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Admin-only endpoints that count or clear entries stored under the "com.solmeno.autosave" Bandana
 * context.
 */
@Path("/admin/bandana")
public class BandanaToolController {

    private static final Logger LOG = LoggerFactory.getLogger(BandanaToolController.class);
    private final BandanaManager bandanaManager;
    private final PermissionManager permissionManager;
    private final ActiveObjects ao;

    /**
     * Both endpoints use this one context, so counting and removing always work on the same set of
     * keys.
     */
    private final ConfluenceBandanaContext DRAFT_BANDANA_CONTEXT = new ConfluenceBandanaContext("com.solmeno.autosave");

    @Inject
    public BandanaToolController(final BandanaManager bandanaManager, final PermissionManager permissionManager, final ActiveObjects ao) {
        this.bandanaManager = bandanaManager;
        this.permissionManager = permissionManager;
        this.ao = ao;
    }

    private boolean isAdminUser() {
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        // An anonymous request has no thread-local user and is refused without asking the
        // permission manager.
        if (confluenceUser == null)
            return false;
        return permissionManager.isConfluenceAdministrator(confluenceUser);
    }

    @GET
    @Path("/draftcount")
    @Produces({MediaType.APPLICATION_JSON})
    @XsrfProtectionExcluded
    public Response getDraftCount() {
        if (!isAdminUser()) {
            return Response.status(Response.Status.UNAUTHORIZED).entity("{}").build();
        }
        final Iterable<String> draftKeyIterable = bandanaManager.getKeys(DRAFT_BANDANA_CONTEXT);
        // getKeys returns only an Iterable, so the keys are streamed in sequence and counted;
        // three keys give {"count":3}.
        final long count = StreamSupport.stream(draftKeyIterable.spliterator(), false).count();
        final JSONObject resultJson = new JSONObject().put("count", count);
        return Response.status(Response.Status.OK).entity(resultJson.toString()).build();
    }

    @DELETE
    @Path("/remove")
    @Produces({MediaType.APPLICATION_JSON})
    @XsrfProtectionExcluded
    public Response removeDrafts() {
        // Every key that is visited counts, whatever type its value has, including keys whose
        // value is null.
        long count = 0;
        if (!isAdminUser()) {
            return Response.status(Response.Status.UNAUTHORIZED).entity("{}").build();
        }
        final Iterable<String> draftKeyIterable = bandanaManager.getKeys(DRAFT_BANDANA_CONTEXT);
        for (final String draftKey : draftKeyIterable) {
            LOG.info("Processing key from com.solmeno.autosave : {}", draftKey);
            final Object bandanaObject = bandanaManager.getValue(DRAFT_BANDANA_CONTEXT, draftKey);
            // A DraftIndex value is only logged here; the removal after the if-chain is what drops
            // it.
            if (bandanaObject instanceof DraftIndex) {
                LOG.info("Removing Bandana DraftIndex with key {}", draftKey);
            } else if (bandanaObject instanceof ConfluenceDiagram diagram) {
                LOG.info("Removing and migrating Bandana ConfluenceDiagram-draft key {}", draftKey);
                migrateDraftFromBandana(ao, diagram);
            } else if (bandanaObject != null) {
                LOG.warn("Removing unknown type in com.solmeno.autosave-context: {}", bandanaObject.getClass().getName());
            }
            // This runs for every key after the type-specific step. If the migration throws, the
            // exception leaves the loop before this line, so that key stays in Bandana and later
            // keys are not processed.
            bandanaManager.removeValue(DRAFT_BANDANA_CONTEXT, draftKey);
            count++;
        }
        final JSONObject resultJson = new JSONObject().put("count", count);
        return Response.status(Response.Status.OK).entity(resultJson.toString()).build();
    }


    private void migrateDraftFromBandana(ActiveObjects ao, ConfluenceDiagram diagram) {
        // The cast means a diagram whose key is not a ConfluenceKey fails here with
        // ClassCastException.
        final ConfluenceKey key = (ConfluenceKey) diagram.getKey();
        //Check if a updated AO entry exists
        LOG.debug("running migrations on diagram ceoid={} name={}", key.getContentEntityObjectId().toString(), key.getFilename());
        // The page id is compared as a string. Any existing row for the page and name is enough to
        // skip, so a single row is fetched.
        Query query = Query.select().where("PAGE_ID = ? and NAME = ?", key.getContentEntityObjectId().toString(), key.getFilename()).limit(1).order("LAST_MODIFIED DESC");
        DiagramDraftEntity[] drafts = ao.find(DiagramDraftEntity.class, query);
        if(drafts.length > 0) {
            LOG.debug("AO draft exists, skipping ");
            //AO entry exists, skip
            return;
        }
        //No latest AO entry, migrate this one
        final String uuid = java.util.UUID.randomUUID().toString();
        DiagramDraftEntity draft = ao.create(DiagramDraftEntity.class);
        DraftContentEntity draftContent = ao.create(DraftContentEntity.class);

        draft.setUuid(uuid);
        draft.setName(key.getFilename());
        draft.setPageId(key.getContentEntityObjectId().toString());
        // The Bandana diagram's creation date becomes the draft's last-modified time, so the
        // migrated draft keeps its original time rather than the migration time.
        draft.setLastModified(diagram.getCreateDate());
        draftContent.setContent(diagram.getContent());
        // The content row points to its draft row; both are saved below, the draft first.
        draftContent.setDraftEntity(draft);
        LOG.debug("saving draft created "+draft.getLastModified());
        draft.save();
        draftContent.save();
    }

}
