// Stand-in for the host's DraftManager: unpublished drafts of the in-memory site.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;

public class SiteDraftManager implements DraftManager {
    private final Site site;

    SiteDraftManager(Site site) {
        this.site = site;
    }

    @Override
    public Draft getDraft(long id) {
        ContentEntityObject content = site.getById(id);
        return content instanceof Draft ? (Draft) content : null;
    }

    /** The owner's draft of the published content pageId (of that type, in that space). */
    @Override
    public Draft findDraft(Long pageId, String owner, String type, String spaceKey) {
        return site.contents.values().stream()
                .filter(c -> c instanceof Draft).map(c -> (Draft) c)
                .filter(d -> pageId != null && d.getPageId() == pageId && d.getDraftType().equals(type)
                        && (spaceKey == null || spaceKey.equals(d.getSpaceKey()))
                        && d.getCreator() != null && d.getCreator().getName().equals(owner))
                .findFirst().orElse(null);
    }
}
