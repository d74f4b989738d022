/*
 * Stores autosaved diagram drafts and per-diagram draft indexes as values in one Bandana context,
 * under MD5 hex keys built from the content id, user name, file name and, for drafts, the creation
 * time. save writes a draft under its time-stamped key and also records that key on the draft
 * itself. getIndex and saveIndex read and write a DraftIndex under the same key without the time
 * part. Removal by diagram and user walks the index's drafts by their stored draft ids and deletes
 * the index last, while removal by user scans every key in the context.
 */
package com.solmeno.plugin.confluence.draft;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.user.User;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.diagram.ConfluenceKey;
import com.solmeno.plugin.confluence.diagram.Key;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;

import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftDAOBandana implements DraftDAO {

    private static final Logger log = LoggerFactory.getLogger(DraftDAOBandana.class);
    /**
     * Every lookup, write and removal in this class goes through this single context, so removeAll
     * deletes every key held in it.
     */
    private static final ConfluenceBandanaContext DRAFT_BANDANA_CONTEXT = new ConfluenceBandanaContext("com.solmeno.autosave");

    @Override
    public ConfluenceDiagram get(String key) {
        ConfluenceDiagram diagram = null;

        // Any failure in the lookup or the cast, such as a stored value that is not a
        // ConfluenceDiagram, is logged at debug level and treated like a missing draft, so callers
        // get ObjectNotFoundException instead.
        try {
            diagram = (ConfluenceDiagram) bandanaManager.getValue(DRAFT_BANDANA_CONTEXT, key);
        } catch (Exception e) {
            log.debug("Unable to retrieve diagramBean, ignoring", e);
        }

        if (diagram == null) {
            throw new ObjectNotFoundException("No draft diagram found with the key=" + key);
        }

        // The flag is set on every diagram this method returns, whatever value it was stored with.
        diagram.setOutputXml(true);

        return diagram;
    }

    @Override
    public DraftIndex getIndex(Key key, User user) {
        String indexKey = getDiagramIndexKey(key, user);
        DraftIndex draftIndex = null;

        // A missing entry or a value of another type yields a new DraftIndex built with the same
        // key; nothing is stored until saveIndex is called with it.
        Object object = bandanaManager.getValue(DRAFT_BANDANA_CONTEXT, indexKey);
        if (object instanceof DraftIndex) {
            draftIndex = (DraftIndex) object;
        } else {
            draftIndex = new DraftIndex(indexKey);
        }

        return draftIndex;
    }

    @Override
    public void saveIndex(DraftIndex draftIndex) {
        bandanaManager.setValue(DRAFT_BANDANA_CONTEXT, draftIndex.getId(), draftIndex);
    }

    @Override
    public void save(ConfluenceDiagram bean, User user) {
        // The create date makes each draft's key distinct: for content 42, user u1, file a.xml and
        // time 1000 the hashed text is 42|u1|a.xml|1000.
        String bandanaKey = getDiagramKey(bean.getKey(), user, bean.getCreateDate());

        // The draft id is set before storing so the stored value carries its own key, which
        // remove(Key, User) uses to delete the drafts listed in an index.
        bean.setDraftId(bandanaKey);
        bandanaManager.setValue(DRAFT_BANDANA_CONTEXT, bandanaKey, bean);
    }

    @Override
    public void remove(Key key, User user) {
        DraftIndex draftIndex = getIndex(key, user);
        for (ConfluenceDiagram diagram : draftIndex.getDiagrams()) {
            remove(diagram.getDraftId());
        }

        // The index is removed last, under the same key without the time part.
        remove(draftIndex.getId());
    }

    @Override
    public void remove(User user) {
        for (String bandanaKey : bandanaManager.getKeys(DRAFT_BANDANA_CONTEXT)) {
            // Stored keys are hashes, so each draft's key is recomputed for this user and compared.
            Object value = bandanaManager.getValue(DRAFT_BANDANA_CONTEXT, bandanaKey);
            if (value instanceof ConfluenceDiagram) {
                ConfluenceDiagram diagram = (ConfluenceDiagram) value;
                // Only values that are diagrams reach this check, and only those whose key matches
                // the one recomputed with this user's name are removed.
                if (getDiagramKey(diagram.getKey(), user, diagram.getCreateDate()).equals(bandanaKey)) {
                    remove(bandanaKey);
                    // The index key is removed once per matching draft, so a diagram with several
                    // drafts has it removed more than once.
                    remove(getDiagramIndexKey(diagram.getKey(), user));
                }
            }
        }
    }

    @Override
    public void removeAll() {
        bandanaManager.getKeys(DRAFT_BANDANA_CONTEXT).forEach(k -> remove(k));
    }

    @Override
    public void remove(String key) {
        bandanaManager.removeValue(DRAFT_BANDANA_CONTEXT, key);
    }

    private String getDiagramIndexKey(Key key, User user) {
        return getDiagramKey(key, user, null);
    }

    public String getDiagramKey(Key key, User user, Date revisionDate) {
        // The cast requires every Key passed in to be a ConfluenceKey; any other type throws
        // ClassCastException.
        ConfluenceKey confluenceKey = (ConfluenceKey) key;

        String bandanaKey = confluenceKey.getContentEntityObjectId() + "|" + user.getName() + "|" + confluenceKey.getFilename();
        // A null date gives the index key, so a diagram's index and drafts for one user differ
        // only by the time suffix before hashing.
        if (revisionDate != null) {
            bandanaKey += "|" + revisionDate.getTime();
        }

        // Create hash keys so we don't end up with bad characters
        String bandanaKeyHash = DigestUtils.md5Hex(bandanaKey);
        log.debug("Draft diagram key={} hash={}", bandanaKey, bandanaKeyHash);

        return bandanaKeyHash;
    }

    private final BandanaManager bandanaManager;

    public DraftDAOBandana(BandanaManager bandanaManager) {
        this.bandanaManager = bandanaManager;
    }

}
