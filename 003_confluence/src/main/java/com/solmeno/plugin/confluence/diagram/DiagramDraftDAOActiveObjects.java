/*
 * Persists diagram drafts through ActiveObjects, where each draft row has one linked content row
 * and one collaborator row per user key who saved it. Saving looks for an existing row by page id
 * and name, then by uuid, and otherwise creates one; setAndSave then writes the fields, the
 * content and any missing collaborator. Removal deletes content and collaborator rows before the
 * draft row, and listing joins drafts to collaborators before resolving each page through
 * SolmenoPageManager. Every interface method does its work inside an ActiveObjects transaction.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.solmeno.plugin.confluence.api.v1.ao.DiagramDraftCollaborator;
import com.solmeno.plugin.confluence.api.v1.ao.DiagramDraftEntity;
import com.solmeno.plugin.confluence.api.v1.ao.DraftContentEntity;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramDraft;
import com.solmeno.plugin.confluence.api.v1.dto.DraftListItem;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.XssSanitizerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.SneakyThrows;

import net.java.ao.Query;

import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagramDraftDAOActiveObjects implements DiagramDraftDAO {
    private static final Logger log = LoggerFactory.getLogger(DiagramDraftDAOActiveObjects.class);
    /**
     * Largest number of orphan collaborator rows passed to one ao.delete call in removeDraft; for
     * example, 250 orphans are deleted as batches of 100, 100 and 50.
     */
    private static final int PROCESSING_BATCH_SIZE = 100;

    private final ActiveObjects ao;
    private final FormatHelper formatHelper;
    private final SolmenoPageManager solmenoPageManager;

    public DiagramDraftDAOActiveObjects(ActiveObjects ao, FormatHelper formatHelper, SolmenoPageManager solmenoPageManager) {
        this.ao = ao;
        this.formatHelper = formatHelper;
        this.solmenoPageManager = solmenoPageManager;
    }

    @Override
    public boolean draftExists(final String uuid) {
        log.debug("Get AO draft exists: uuid={}", uuid);
        // An empty uuid returns false without a query; uuid must not be null, since isEmpty is
        // called on it directly.
        if (uuid.isEmpty()) {
            return false;
        }
        return ao.executeInTransaction(new TransactionCallback<Boolean>() {
            @Override
            public Boolean doInTransaction() {
                // Only presence matters, so one row is enough and any nonzero count gives true.
                Query q = Query.select().where("UUID = ?", uuid).limit(1);
                int count = ao.count(DiagramDraftEntity.class, q);
                return count != 0;
            }
        });
    }

    @Override
    public DiagramDraft getDraft(final String uuid) {
        log.debug("Get AO draft: uuid={}", uuid);
        return ao.executeInTransaction(new TransactionCallback<DiagramDraft>() {
            @Override
            public DiagramDraft doInTransaction() {
                Query q = Query.select().where("UUID = ?", uuid).limit(1);
                // Only the first row found is used; null is returned when there is none, and a
                // found draft must have a content row because getDraftContent is dereferenced
                // without a check.
                DiagramDraftEntity draftEntities[] = ao.find(DiagramDraftEntity.class, q);
                if (draftEntities.length > 0) {
                    DiagramDraftEntity entity = draftEntities[0];
                    return new DiagramDraft(
                            entity.getUuid(),
                            entity.getUserKey(),
                            entity.getLastModified(),
                            entity.getDraftContent().getContent(),
                            formatHelper
                    );
                }
                log.debug("AO draft: No Draft for uuid: " + uuid);
                return null;
            }
        });
    }

    @Override
    public DiagramDraft getDraft(final String pageId, final String name) {
        log.debug("Get AO draft: pageId=" + pageId+", name="+name);
        return ao.executeInTransaction(new TransactionCallback<DiagramDraft>() {
            @Override
            public DiagramDraft doInTransaction() {
                // Same page id and name pair that saveDraft checks first, so this finds the row a
                // repeated save on that page updates.
                Query q = Query.select().where("PAGE_ID = ? AND NAME = ?", pageId, name).limit(1);
                log.debug("searching for draft");
                DiagramDraftEntity draftEntities[] = ao.find(DiagramDraftEntity.class, q);
                log.debug("have draft length: "+draftEntities.length);
                if (draftEntities.length > 0) {
                    DiagramDraftEntity entity = draftEntities[0];
                    log.debug("entity found, name='"+entity.getName()+"', uuid='"+entity.getUuid()+"', modified="+entity.getLastModified());
                    DraftContentEntity contentEntity = entity.getDraftContent();
                    return new DiagramDraft(
                       entity.getUuid(),
                       entity.getUserKey(),
                       entity.getLastModified(),
                       contentEntity.getContent(),
                       formatHelper
                    );
                }
                log.debug("AO draft: No Draft for pageId= " + pageId + ", name=" + name);
                return null;
            }
        });
    }

    /**
     * Returns the first entity matching the query, or null when none match; it opens no
     * transaction of its own and relies on saveDraft's.
     */
    public DiagramDraftEntity saveDraftHelper(Query query){
        DiagramDraftEntity[] draftResults = ao.find(DiagramDraftEntity.class,query);
        if(draftResults.length > 0) {
            return draftResults[0];
        }
        return null;
    }

    @Override
    @SneakyThrows
    public DiagramDraft saveDraft(final String macroId, final String pageId, final String name, final String content, final String userKey) {
        // Sanitized before the transaction so the stored content and the returned DiagramDraft
        // carry the same text.
        final String sanitizedContent = XssSanitizerUtil.sanitizeGonHtml(content);
        return ao.executeInTransaction(new TransactionCallback<DiagramDraft>() {
            @Override
            public DiagramDraft doInTransaction() {
                DiagramDraftEntity draft = null;

                //Determines whether the uuid exists or not
                String uuid = macroId;
                // A null macroId gets a fresh random UUID, so uuid is never null after this point.
                if(macroId == null) {
                    uuid = UUID.randomUUID().toString();
                }

                //Checks if the user has saved the draft more than once under the same page - if so, then the prior row is updated
				/* Note: need to perform the second check against page (ID) and NAME and then optionally check
				 * the macroID (via UUID below */
                if (name != null && pageId != null) {
                    String queryString = "PAGE_ID = ? and NAME = ?";
                    draft = saveDraftHelper(Query.select().where(queryString, pageId, name));
                }

                //If existing draft not found through PAGE_ID and NAME, check by macro_id/uuid
                if (draft == null && uuid != null) {
                    String queryString = "UUID = ?";
                    draft = saveDraftHelper(Query.select().where(queryString, uuid));
                }

                //If neither check matches create a brand new row
                if (draft == null) {
                    // The new row starts empty; setAndSave fills every field and creates its
                    // content and collaborator rows.
                    draft = ao.create(DiagramDraftEntity.class);
                }
                log.debug("saving draft " + uuid + ", pageid " + pageId + ", name " + name + ", userkey " + userKey);
                //sets and saves the draft entity
                setAndSave(draft, uuid, pageId, name, userKey, sanitizedContent);
                // The returned timestamp is a separate new Date from the one stored by setAndSave,
                // so the two can differ by a few milliseconds.
                return new DiagramDraft(uuid, userKey, new Date(), sanitizedContent, formatHelper);
            }
        });
    }

    /**
     * Deletes each matching draft together with its children: the content row and collaborator
     * rows go first, then the draft, so no child row is left pointing at a removed draft.
     */
    private void removeDraftHelper(Query q) {

        DiagramDraftEntity drafts[] = ao.find(DiagramDraftEntity.class, q);
        log.debug("removing " + drafts.length + " drafts");
        for (int i = 0; i < drafts.length; ++i) {
            DraftContentEntity content = drafts[i].getDraftContent();
            if(content != null) {
                ao.delete(content);
            }
            //Delete all collaborator rows first then delete the drafts
            DiagramDraftCollaborator collaborators[] = drafts[i].getDraftCollaborators();
            for(int j = 0; j < collaborators.length;j++){
                ao.delete(collaborators[j]);
            }
            ao.delete(drafts[i]);
        }
    }

    @Override
    public void removeDraft(final String pageId,final String name,final String uuid) {
        ao.executeInTransaction(new TransactionCallback<Void>() { @Override
        public Void doInTransaction() {
            log.debug("removeDraft page_id="+pageId+", name="+name+", uuid="+uuid);
            // Remove drafts matching the page id and name
            Query q = Query.select().where("PAGE_ID = ? and NAME = ?", pageId, name);
            removeDraftHelper(q);

            // Also remove drafts matching the uuid
            q = Query.select().where("UUID = ?", uuid);
            removeDraftHelper(q);

            // Clean up collaborator rows with a null draft reference or null user key
            DiagramDraftCollaborator[] nullEntries = ao.find(DiagramDraftCollaborator.class, Query.select().where("DIAGRAM_DRAFT_ENTITY_ID IS NULL OR USER_KEY IS NULL"));
            if (nullEntries.length>0) {
                log.warn("Deleting " + nullEntries.length + " null entries from Draft Collaborator table");
                // ListUtils.partition splits the list into sublists of at most
                // PROCESSING_BATCH_SIZE, and each sublist is turned back into an array for
                // ao.delete.
                Collection<List<DiagramDraftCollaborator>> batches = new ArrayList<>(ListUtils.partition(Arrays.asList(nullEntries), PROCESSING_BATCH_SIZE));
                batches.forEach(batch -> ao.delete(batch.toArray(DiagramDraftCollaborator[]::new)));
            }
            return null;
        }});
    }

    @Override
    public List<DraftListItem> getUserDrafts(String userKey, int offset, int limit, long cutoff, FormatHelper formatHelper) {
        return ao.executeInTransaction(() -> {
            log.debug("get diagrams for {}, offset={}, limit={}, modified before {}", userKey, offset, limit, cutoff);

                // The join produces one row per collaborator, so distinct keeps a draft with
                // several collaborators from appearing more than once when no user filter is
                // applied.
                var q = Query.select("ID, NAME, PAGE_ID, LAST_MODIFIED, UUID, USER_KEY")
                        .distinct()
                        .from(DiagramDraftEntity.class)
                        .alias(DiagramDraftEntity.class, "DDE")
                        .alias(DiagramDraftCollaborator.class, "DDC")
                        .join(DiagramDraftCollaborator.class, "DIAGRAM_DRAFT_ENTITY_ID = DDE.ID");

            // Only drafts modified strictly before the cutoff are kept; combined with a user key,
            // both conditions must hold.
            if (userKey != null && cutoff != 0) {
                q = q.where("DDC.USER_KEY = ? AND DDE.LAST_MODIFIED < ?", userKey, new Date(cutoff));
            } else if (userKey != null) {
                q = q.where("DDC.USER_KEY = ?", userKey);
            } else if (cutoff != 0) {
                q = q.where("DDE.LAST_MODIFIED < ?", new Date(cutoff));
            }

            if (limit != 0) {
                q = q.limit(limit);
            }
            if (offset != 0) {
                q = q.offset(offset);
            }
            // Newest first, so offset and limit page through drafts from the most recently
            // modified; with offset 20 and limit 10 this returns the 21st to 30th newest.
            q = q.order("DDE.LAST_MODIFIED DESC");

            DiagramDraftEntity[] draftEntities = ao.find(DiagramDraftEntity.class, q);
            return processDrafts(draftEntities);
        });
    }

    /**
     * Builds one list item per entity in query order; page stays null when the entity has no page
     * id or getPage finds nothing in current or draft status.
     */
    private List<DraftListItem> processDrafts(DiagramDraftEntity[] draftEntities){
        List<DraftListItem> drafts = new ArrayList<>(draftEntities.length);
        Space space = null;
        for (DiagramDraftEntity entity : draftEntities) {
            Content page = null;
            if (entity.getPageId() != null) {
                // A page id that is not numeric makes parseLong throw NumberFormatException, which
                // fails the whole listing.
                long contentId = Long.parseLong(entity.getPageId());
                page = solmenoPageManager.getPage(contentId,  List.of(ContentStatus.CURRENT, ContentStatus.DRAFT));
                if (page != null) {
                    space = page.getSpace();
                }
            }
            // The date is formatted with the formatter from this DAO's own FormatHelper field.
            String lastModified = formatHelper.getDateFormatter().formatDateTime(entity.getLastModified());
            drafts.add(new DraftListItem(
                    entity.getUuid(),
                    entity.getName(),
                    entity.getUserKey(),
                    page,
                    space,
                    lastModified
            ));
        }
        return drafts;
    }

    /**
     * Writes all draft fields with a fresh last-modified time and saves the draft, then reuses the
     * draft's content row or creates one, links it back to the draft and stores the content.
     */
    private void setAndSave(DiagramDraftEntity draft, String uuid, String pageId, String name, String userKey, String content) {
        draft.setUuid(uuid);
        draft.setPageId(pageId);
        draft.setName(name);
        draft.setUserKey(userKey);
        draft.setLastModified(new Date());
        draft.save();
        DraftContentEntity contentEntity = draft.getDraftContent();
        if (contentEntity == null) {
            contentEntity = ao.create(DraftContentEntity.class);
        }
        contentEntity.setDraftEntity(draft);
        contentEntity.setContent(content);
        contentEntity.save();
        //Ensures that user keys are unique to each draft entity
        DiagramDraftCollaborator[] foundCollaborator = ao.find(
                DiagramDraftCollaborator.class,
                Query.select().where("DIAGRAM_DRAFT_ENTITY_ID = ? and USER_KEY = ?", draft.getID(), userKey));
        // A collaborator row is added only when none exists for this draft and user key, so
        // repeated saves by one user keep a single row, while a save by another user adds a second
        // collaborator to the same draft.
        if(foundCollaborator.length <= 0) {
            DiagramDraftCollaborator collaborator = ao.create(DiagramDraftCollaborator.class);
            collaborator.setUserKey(userKey);
            collaborator.setDiagramDraftEntity(draft);
            collaborator.save();
        }
    }
}
