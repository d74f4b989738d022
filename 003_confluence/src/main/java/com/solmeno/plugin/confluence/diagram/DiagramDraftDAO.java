/*
 * Declares draft storage: an existence check, lookups by draft id with or without a user key, and
 * saving with both gxml and gon content. It also covers removal by draft, user and content id, and
 * a user's draft list bounded by max and offset and formatted by a FormatHelper.
 */
package com.solmeno.plugin.confluence.diagram;

import com.solmeno.plugin.confluence.api.v1.dto.DiagramDraft;
import com.solmeno.plugin.confluence.api.v1.dto.DraftListItem;
import com.solmeno.plugin.confluence.util.FormatHelper;

import java.util.List;

public interface DiagramDraftDAO
{
    boolean draftExists(String draftId);

    DiagramDraft saveDraft(String userKey, String contentId, String name, String gxml, String gon);

    DiagramDraft getDraft(String draftId, String userKey);

    DiagramDraft getDraft(String id);

    void removeDraft(String draftId, String userKey, String contentId);

    List<DraftListItem> getUserDrafts(String userKey, int max, int offset, long ceo, FormatHelper formatter);

}
