package com.atlassian.confluence.standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The site search through the plug-in's extractor and renderer, its diagram search query, the licence footer. */
public class SearchAndLicenceTest extends HostTestBase {

    @Test
    public void siteSearchFindsTheDiagramsTextAndShowsItThroughTheRenderer() throws Exception {
        // "Start" is only in the diagram's text (and in the draw.io file, which the extractor leaves out)
        String hits = get("/dosearchsite.action?queryString=Start", "user").body();
        assertTrue(hits, hits.contains("<div class=\"solmeno-search-result\">\n"
                + "<a href=\"/confluence/plugins/solmeno/viewlargediagram.action?ceoid=1003&amp;name=diagram\">diagram</a>\n"
                + " - <a href=\"/confluence/pages/viewpage.action?pageId=1003\">Diagram page</a> (Demo)"));
        assertFalse(hits, hits.contains("flow"));
        // an attachment that is no diagram is left to the host
        String flow = get("/dosearchsite.action?queryString=flow", "user").body();
        assertTrue(flow, flow.contains("<div>flow (attachment)</div>"));
        assertFalse(flow, flow.contains("solmeno-search-result"));
    }

    @Test
    public void diagramSearchQueryNarrowsByNameSpaceAndCreator() throws Exception {
        String[][] cases = {
                {"name=diag", "1004"}, {"name=diagram%20x", "1004"}, {"space=DEMO&creator=admin", "1004"},
                {"name=other", ""}, {"space=OTHER", ""}, {"creator=user", ""}};
        for (String[] c : cases) {
            String found = get("/rest/solmeno/1.0/diagrams/find?" + c[0], "user").body();
            assertEquals(c[0] + ": " + found, c[1].isEmpty(), found.equals("{\"diagrams\":[]}"));
            assertEquals(found, !c[1].isEmpty(), found.contains("\"id\":" + c[1] + ","));
        }
    }

    @Test
    public void pagesShowTheLicenceFooter() throws Exception {
        String page = get("/pages/viewpage.action?pageId=" + host.blogPost.getId(), null).body();
        assertTrue(page, page.contains("<div class=\"footer\">Solmeno has no valid licence. "
                + "<a href=\"/confluence/plugins/servlet/upm#manage/com.solmeno.integration.confluence\">Manage the licence</a></div>"));
    }
}
