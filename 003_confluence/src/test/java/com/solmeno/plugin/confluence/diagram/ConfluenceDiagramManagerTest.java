/*
 * Drives ConfluenceDiagramManager against a space home page that belongs to the logged-in alice.
 * It creates a diagram, replaces its content and image, reads it back, lists its history and
 * searches for it. The test also checks name validation, for a forbidden character and for a name
 * already used on the page. Diagram content is built by gon, so every version carries a script
 * element whose removal can be checked.
 */
package com.solmeno.plugin.confluence.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.spaces.SpaceManager;
import com.solmeno.plugin.confluence.PluginFixture;
import com.solmeno.plugin.confluence.exception.SolmenoException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfluenceDiagramManagerTest {

    /**
     * A base64 PNG data URL, passed as the diagram's image when it is created.
     */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private PluginFixture plugin;
    private ConfluenceDiagramManager diagramManager;
    private Page page;

    @Before
    public void setUp() throws Exception {
        plugin = new PluginFixture();
        diagramManager = plugin.bean(ConfluenceDiagramManager.class);
        page = plugin.site.<SpaceManager>getComponent("spaceManager").createSpace("DOCS", "Docs", "", plugin.logIn("alice")).getHomePage();
    }

    @After
    public void tearDown() {
        plugin.close();
    }

    /**
     * Wraps the text in a one-node diagram of application/solmeno+json and appends a script
     * element to the HTML, so reading the content shows whether that element was removed.
     */
    private static String gon(String text) {
        return "{\"contentType\":\"application/solmeno+json\",\"stage\":{\"nodes\":[{\"id\":1,"
                + "\"graphic\":{\"type\":\"Text\",\"Text\":{\"html\":\"<p>" + text + "<script>x()</script></p>\"}}}]}}";
    }

    @Test
    public void aDiagramIsCreatedOnAPageUpdatedReadAndFound() {
        // The macro on the page gives the diagram the display name "Release plan", which the
        // search for "Release" below depends on.
        page.setBodyAsString("<p><ac:structured-macro ac:name=\"solmeno\"><ac:parameter ac:name=\"name\">Flow</ac:parameter>"
                + "<ac:parameter ac:name=\"displayName\">Release plan</ac:parameter></ac:structured-macro></p>");
        // The right of the pair is the image attachment, named after the diagram plus .png. The
        // left one's id identifies the diagram in every later call.
        Pair<Attachment, Attachment> created = diagramManager.create(page, "Flow", gon("Start"), PNG);
        assertEquals("Flow.png", created.getRight().getFileName());
        long id = created.getLeft().getId();

        // The new content comes with a three-byte image whose length, 3, and media type are passed
        // alongside it.
        diagramManager.update(id, new ByteArrayInputStream(gon("Finish").getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream(new byte[] {1, 2, 3}), 3, "image/png");

        String content = diagramManager.getContent(diagramManager.get(id));
        // The content must hold the update and not the first version, and the script element must
        // be gone; the message shows the content when this fails.
        assertTrue(content, content.contains("Finish") && !content.contains("Start") && !content.contains("script"));
        // Two versions: the one created and the one after the update.
        assertEquals(2, diagramManager.getHistory(id).size());

        // "Flo" is only the start of "Flow", so this checks that find matches name prefixes.
        List<SearchResult> found = diagramManager.find("DOCS", "Flo", null, null, null, null);
        assertEquals(1, found.size());
        assertEquals("Flow", found.get(0).getDisplayTitle());
        assertEquals(1, diagramManager.find("DOCS", "Release", null, null, null, null).size());
        assertEquals(0, diagramManager.find("DOCS", "Other", null, null, null, null).size());
    }

    @Test
    public void aNameWithAForbiddenCharacterOrOfAnExistingDiagramFailsValidation() {
        try {
            diagramManager.validate(page, "a/b");
            fail();
        } catch (SolmenoException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("A diagram name may not contain any of these characters:"));
        }
        diagramManager.create(page, "Flow", gon("Start"), PNG);
        try {
            // "flow" differs from the existing "Flow" only in case and is still refused.
            diagramManager.validate(page, "flow");
            fail();
        } catch (SolmenoException expected) {
        }
    }
}
