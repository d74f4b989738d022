package com.atlassian.confluence.standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

/** The diagram macro in pages, the editor's image of it, the viewers, the editor, launch, the user page, images. */
public class MacroAndViewerTest extends HostTestBase {
    private static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0";
    private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.0 Mobile/15E148 Safari/604.1";

    private static String page(long id, String userAgent) throws Exception {
        HttpResponse<String> page = send(HttpRequest.newBuilder(URI.create(site + "/pages/viewpage.action?pageId=" + id)).header("User-Agent", userAgent), null);
        assertEquals(200, page.statusCode());
        return page.body();
    }

    private static String macro(String... parameters) {
        StringBuilder macro = new StringBuilder("<ac:structured-macro ac:name=\"solmeno\">");
        for (int i = 0; i < parameters.length; i += 2) {
            macro.append("<ac:parameter ac:name=\"").append(parameters[i]).append("\">").append(parameters[i + 1]).append("</ac:parameter>");
        }
        return macro.append("</ac:structured-macro>").toString();
    }

    @Test
    public void macroOutputFollowsTheBrowserAndTheMarkup() throws Exception {
        // a desktop browser that takes HTML5 gets the HTML5 viewer around the image, a mobile one the plain image
        String desktop = page(host.page.getId(), FIREFOX);
        assertTrue(desktop, desktop.contains("<div class=\"solmeno-html5-viewer\" data-gon-url=\"/confluence/download/attachments/1003/diagram?api=v2\""));
        String mobile = page(host.page.getId(), IPHONE);
        assertTrue(mobile, mobile.contains("<img class=\"solmeno-image\" src=\"/confluence/download/attachments/1003/diagram.png"));
        assertFalse(mobile, mobile.contains("solmeno-html5-viewer"));
        // wiki markup naming the page: the page's diagram, its full size through the large view
        String blog = page(host.blogPost.getId(), FIREFOX);
        assertTrue(blog, blog.contains("<img class=\"solmeno-image\" src=\"/confluence/download/attachments/1003/diagram.png"));
        assertTrue(blog, blog.contains("href=\"/confluence/plugins/solmeno/viewlargediagram.action?name=diagram&ceoid=1003&key=DEMO&pageId=" + host.blogPost.getId() + "\""));
        assertFalse(blog, blog.contains("solmeno-html5-viewer"));
    }

    @Test
    public void macroErrorsRenderTheirBoxes() throws Exception {
        String blog = page(host.blogPost.getId(), FIREFOX);
        assertTrue(blog, blog.contains("solmeno-error-404\">\n<img src=\"/confluence/download/resources/com.solmeno.integration.confluence/icons/error-404.svg\" alt=\"\"/>\n"
                + "No diagram was found with the name: <strong>missing</strong>"));
        assertTrue(blog, blog.contains("solmeno-error-400"));
        // a name found on another page only: 404 offering that page; a diagram blueprint whose name is no attachment id: 500;
        // a template blueprint: its preview
        Page other = new Page();
        other.setSpace(host.page.getSpace());
        other.setTitle("Other page");
        other.setBodyAsString(macro("name", "diagram") + macro("name", "abc", "blueprint", "com.solmeno.transform.diagram")
                + macro("name", "basic-flowchart", "blueprint", "basic-flowchart"));
        AuthenticatedUserThreadLocal.set(host.site.getUser("admin"));
        try {
            ((PageManager) host.site.getComponent("pageManager")).saveContentEntity(other, DefaultSaveContext.DEFAULT);
        } finally {
            AuthenticatedUserThreadLocal.set(null);
        }
        String body = page(other.getId(), FIREFOX);
        assertTrue(body, body.contains("<li><a href=\"/confluence/pages/viewpage.action?pageId=1003\"><img src=\"/confluence/rest/solmeno/1.0/diagrams/1004/thumbnail?version=1\" alt=\"\"/> Diagram page</a></li>"));
        assertTrue(body, body.contains("solmeno-error-500"));
        assertTrue(body, body.contains("<img class=\"solmeno-image\" src=\"/confluence/rest/solmeno/1.0/templates/basic-flowchart/preview\""));
    }

    @Test
    public void editorImageOfAMacro() throws Exception {
        String[][] cases = {
                {"name=diagram&version=1", "/confluence/download/attachments/1003/diagram.png?api=v2&version=1"},
                {"name=diagram&blueprint=basic-flowchart", "/confluence/rest/solmeno/1.0/templates/diagram/preview"},
                {"", "/confluence/download/resources/com.solmeno.integration.confluence/svg/macro/draft-container.svg"},
                {"name=missing", "/confluence/download/resources/com.solmeno.integration.confluence/icons/error-404.svg"},
                {"name=bad/name", "/confluence/download/resources/com.solmeno.integration.confluence/icons/error-400.svg"}};
        for (String[] c : cases) {
            HttpResponse<String> image = get("/plugins/servlet/confluence/placeholder/macro?pageId=1003&" + c[0], "user");
            assertEquals(c[0], 302, image.statusCode());
            assertEquals(c[0], site.replace("/confluence", "") + c[1], image.headers().firstValue("Location").orElse(null));
        }
        // no version: the latest image, its address made new each time
        assertTrue(get("/plugins/servlet/confluence/placeholder/macro?pageId=1003&name=diagram", "user").headers().firstValue("Location").get()
                .matches(".*/confluence/download/attachments/1003/diagram\\.png\\?api=v2&t=\\d+"));
    }

    @Test
    public void viewersShowTheDiagram() throws Exception {
        String query = "?inline=false&pageId=1003&name=diagram&imageUrl=%2Fconfluence%2Fdownload%2Fattachments%2F1003%2Fdiagram.png%3Fversion%3D1";
        for (String viewer : new String[] {"viewer", "ember-viewer-fullscreen"}) {
            String body = get("/plugins/solmeno/" + viewer + ".action" + query, "user").body();
            assertTrue(body, body.contains("<img class=\"solmeno-viewer-image\" src=\"/confluence/download/attachments/1003/diagram.png?version=1\" alt=\"diagram\"/>"));
            assertTrue(body, body.contains("<dt>rootSolmenoAPI</dt><dd>/confluence/rest/solmeno/1.0</dd>"));
            assertTrue(body, body.contains("<dt>licenseType</dt><dd>N/A</dd>"));
        }
        // the large view: no licence, no view of a diagram; an unknown one is said to be so
        assertTrue(get("/plugins/solmeno/viewlargediagram.action?name=diagram&ceoid=1003&pageId=1003", "user").body()
                .contains("<p class=\"error\">You are not allowed to view this diagram.</p>"));
        assertTrue(get("/plugins/solmeno/viewlargediagram.action?name=missing&ceoid=1003&pageId=1003", "user").body()
                .contains("<p class=\"error\">No such diagram.</p>"));
    }

    @Test
    public void editorRefusesWithoutLicence() throws Exception {
        // the licence is checked before the content: a page the user may edit and a bad id answer alike
        for (String query : new String[] {"ceoid=1003&name=diagram", "ceoid=abc"}) {
            HttpResponse<String> editor = get("/plugins/solmeno/editor.action?" + query, "admin");
            assertEquals(200, editor.statusCode());
            assertTrue(editor.body(), editor.body().contains("<title>The editor cannot open</title>"));
            assertFalse(editor.body(), editor.body().contains("atl_token"));
        }
    }

    @Test
    public void launchOpensTheEditorForThePageAndUserPageLinksTheLibraries() throws Exception {
        assertTrue(get("/plugins/solmeno/launch.action?pageId=1003", "user").body().contains("<a href=\"/confluence/plugins/solmeno/editor.action?ceoid=1003\">"));
        assertTrue(get("/plugins/solmeno/launch.action?pageId=" + host.blogPost.getId(), "user").body()
                .contains("<a href=\"/confluence/plugins/solmeno/editor.action?ceoid=" + host.blogPost.getId() + "\">"));
        assertEquals(500, get("/plugins/solmeno/launch.action?pageId=9999", "user").statusCode());
        String user = get("/plugins/solmeno/showsolmenouserpage.action", "user").body();
        assertTrue(user, user.contains("<a href=\"/confluence/rest/solmeno/1.0/libraries/custom/latest\">"));
    }

    @Test
    public void imagesAnswerAsWithoutLicence() throws Exception {
        HttpResponse<String> image = get("/rest/solmeno/1.0/image/1005", "user");
        assertEquals(403, image.statusCode());
        assertEquals(402, get("/rest/solmeno/1.0/pages/1003/images", "user").statusCode());
    }
}
