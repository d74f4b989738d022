package com.atlassian.confluence.standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A REST call, an action and a page with a diagram, through the started host. */
public class MainTest extends HostTestBase {

    @Test
    public void restAnswersTheTransformerConfiguration() throws Exception {
        HttpResponse<String> response = get("/rest/solmeno/1.0/transform/config", "user");
        assertEquals(200, response.statusCode());
        assertTrue(response.body(), response.body().contains("{\"contentType\":\"application/vnd.ms-visio.drawing\",\"extensions\":[\"vsdx\"]}"));
        // no licence: no licence type
        assertTrue(response.body(), response.body().contains("\"licenseType\":null"));
    }

    @Test
    public void adminSettingsPageShowsAndSavesTheSettings() throws Exception {
        assertTrue(get("/plugins/solmeno/showsolmenoadmin.action", "admin").body().contains("name=\"autosaveInterval\" value=\"30\""));
        HttpRequest.Builder save = HttpRequest.newBuilder(URI.create(site + "/plugins/solmeno/showsolmenoadmin.action"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("action=update-config&autosaveInterval=45&html5ViewerOff=true"));
        String refused = send(save, "admin").body();
        assertTrue(refused, refused.contains("class=\"error\""));
        String saved = send(save.header("X-Atlassian-Token", "no-check"), "admin").body();
        assertTrue(saved, saved.contains("name=\"autosaveInterval\" value=\"45\""));
        assertTrue(get("/plugins/solmeno/showsolmenoadmin.action", "admin").body().contains("name=\"html5ViewerOff\" value=\"true\" checked"));
    }

    @Test
    public void pageShowsItsDiagramThroughTheMacro() throws Exception {
        HttpResponse<String> page = get("/pages/viewpage.action?pageId=" + host.page.getId(), null);
        assertEquals(200, page.statusCode());
        Matcher image = Pattern.compile("<img class=\"solmeno-image\" src=\"([^\"]+)\"").matcher(page.body());
        assertTrue(page.body(), image.find());
        assertTrue(image.group(1), image.group(1).startsWith(Main.CONTEXT_PATH + "/download/attachments/" + host.page.getId() + "/diagram.png"));
        HttpResponse<byte[]> png = client.send(HttpRequest.newBuilder(URI.create(site + image.group(1).substring(Main.CONTEXT_PATH.length()))).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, png.statusCode());
        assertEquals("PNG", new String(png.body(), 1, 3));
        // the licence server refuses: the macro says so beside the diagram
        assertTrue(page.body(), page.body().contains("solmeno-license-nag"));
    }
}
