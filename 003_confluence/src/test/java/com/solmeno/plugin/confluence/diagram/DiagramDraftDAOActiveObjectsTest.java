/*
 * Saves a draft twice for one macro id, then checks through DiagramDraftDAO that a single draft
 * with the newest content exists and is listed only for its owner. It then checks that the draft
 * is gone after removal. The page id comes from the home page of a space that bob creates.
 */
package com.solmeno.plugin.confluence.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.standin.SiteUser;
import com.solmeno.plugin.confluence.PluginFixture;
import com.solmeno.plugin.confluence.api.v1.dto.DraftListItem;
import com.solmeno.plugin.confluence.util.FormatHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DiagramDraftDAOActiveObjectsTest {

    private PluginFixture plugin;

    @Before
    public void setUp() throws Exception {
        plugin = new PluginFixture();
    }

    @After
    public void tearDown() {
        plugin.close();
    }

    @Test
    public void aDraftIsSavedListedAndRemoved() {
        SiteUser bob = plugin.logIn("bob");
        String userKey = bob.getKey().getStringValue();
        String pageId = plugin.site.<SpaceManager>getComponent("spaceManager").createSpace("DOCS", "Docs", "", bob).getHomePage().getIdAsString();
        DiagramDraftDAO drafts = plugin.bean(DiagramDraftDAO.class);

        // The id from the first save still addresses the draft after the second save, whose
        // content getDraft then returns.
        String id = drafts.saveDraft("macro-1", pageId, "Flow", "{\"stage\":{}}", userKey).getId();
        drafts.saveDraft("macro-1", pageId, "Flow", "{\"stage\":{\"nodes\":[]}}", userKey);

        assertTrue(drafts.draftExists("macro-1"));
        assertEquals("{\"stage\":{\"nodes\":[]}}", drafts.getDraft(id).getContent());
        List<DraftListItem> listed = drafts.getUserDrafts(userKey, 0, 0, 0, plugin.bean(FormatHelper.class));
        // Two saves for "macro-1" yield one listed draft, not two.
        assertEquals(1, listed.size());
        // A different user key lists nothing, so drafts are listed by owner.
        assertEquals(0, drafts.getUserDrafts("someone else", 0, 0, 0, plugin.bean(FormatHelper.class)).size());

        drafts.removeDraft(pageId, "Flow", id);
        assertFalse(drafts.draftExists("macro-1"));
    }
}
