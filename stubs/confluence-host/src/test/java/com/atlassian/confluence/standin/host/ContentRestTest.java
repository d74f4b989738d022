package com.atlassian.confluence.standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.solmeno.plugin.confluence.api.v1.ao.EmbDiagramEntity;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The content, embedded diagram, property, QA flag, marketplace and space REST jobs, through the started host. */
public class ContentRestTest extends HostTestBase {


    @Test
    public void aPageGivesItsAttachmentsAnchorsAndTinyLink() throws Exception {
        String ceo = R + "/ceo/" + host.page.getId();
        String attachments = get(ceo + "/attachments?ext=png", "user").body();
        assertTrue(attachments, attachments.contains("\"name\":\"diagram.png\"") && !attachments.contains("\"name\":\"diagram\""));

        Page page = new Page();
        page.setSpace(host.page.getSpace());
        page.setTitle("Anchors");
        page.setBodyAsString("<h2>Plan</h2><h2>100% done</h2><p><ac:structured-macro ac:name=\"anchor\"><ac:parameter ac:name=\"\">top</ac:parameter></ac:structured-macro></p>");
        host.site.<PageManager>getComponent("pageManager").saveContentEntity(page, DefaultSaveContext.DEFAULT);
        String anchors = get(R + "/ceo/" + page.getId() + "/anchors", "user").body();
        // anchor macros come before headings
        assertTrue(anchors, anchors.contains("\"text\":\"100% done\""));
        assertTrue(anchors, anchors.matches("\\[\\{\"type\":\"\\{a}\",.*\"text\":\"top\",.*\\},\\{\"type\":\"h2.\",.*\"text\":\"Plan\",.*\\}\\]"));

        String tiny = new JSONObject(get(ceo + "/tiny", "user").body()).getString("url");
        HttpResponse<String> redirect = get(tiny.substring(Main.CONTEXT_PATH.length()), null);
        assertEquals(302, redirect.statusCode());
        assertTrue(redirect.headers().firstValue("Location").get().endsWith("/pages/viewpage.action?pageId=" + host.page.getId()));

        assertEquals(404, get(R + "/ceo/999999/anchors", "user").statusCode());
    }

    @Test
    public void createPermissionFindByNameAndImagesAnswerAsWithNoLicence() throws Exception {
        HttpResponse<String> permission = get(R + "/ceo/" + host.page.getId() + "/permission", "user");
        assertEquals(402, permission.statusCode());
        assertEquals(402, get(R + "/ceo/find/space/DEMO/page/Diagram%20page/name/diagram", "user").statusCode());
        // no image may be viewed
        assertEquals("{\"images\":[]}", get(R + "/ceo/" + host.page.getId() + "/images", "user").body());
    }

    @Test
    public void anEmbeddedDiagramIsShownListedAndHiddenByTheSetting() throws Exception {
        String embedded = R + "/embeddedDiagrams";
        String body = "{\"attachmentId\":" + host.diagram.getId() + ",\"pageId\":" + host.page.getId() + "}";
        assertEquals(402, post(embedded, body, "user").statusCode());
        assertEquals("Attachment ID not provided", post(embedded, "{\"pageId\":" + host.page.getId() + "}", "user").body());
        // one made before, as creating one stores it
        ActiveObjects ao = host.site.getComponent("activeObjects");
        EmbDiagramEntity entity = ao.create(EmbDiagramEntity.class);
        entity.setUid("u1");
        entity.setAttachmentId(host.diagram.getId());
        entity.setPageId(host.page.getId());
        entity.setExtension("png");
        entity.setEmbedUrl(site + embedded + "/u1.png");
        entity.setViewCount(0L);
        entity.setActivated(true);
        entity.save();

        HttpResponse<byte[]> image = client.send(HttpRequest.newBuilder(URI.create(site + embedded + "/u1.png")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, image.statusCode());
        assertEquals("image/png", image.headers().firstValue("Content-Type").get());
        assertEquals("PNG", new String(image.body(), 1, 3));
        String info = get(embedded + "/u1", null).body();
        assertTrue(info, info.contains("\"uid\":\"u1\"") && info.contains("\"attachmentId\":" + host.diagram.getId()));
        String all = get(embedded + "/all/0/10", "admin").body();
        for (String value : List.of("\"viewCount\":1", "\"pageName\":\"Diagram page\"", "\"spaceName\":\"Demo\"", "\"title\":\"diagram\"", "\"externalLinkCount\":1")) {
            assertTrue(all, all.contains(value));
        }
        assertEquals(401, get(embedded + "/all/0/10", "user").statusCode());
        assertEquals(403, post(embedded + "/deactivate", body, "user").statusCode());
        assertEquals(404, get(embedded + "/none", null).statusCode());
        assertEquals(404, get(embedded + "/none.png", null).statusCode());

        saveSettings("disableEmbedLink=true");
        HttpResponse<String> hidden = get(embedded + "/u1.png", null);
        assertEquals(404, hidden.statusCode());
        assertTrue(hidden.body(), hidden.body().startsWith("<svg"));
        assertEquals(204, get(embedded + "/u1", null).statusCode());
        saveSettings("");
        assertEquals(200, get(embedded + "/u1", null).statusCode());
    }

    @Test
    public void onlyAnAdministratorSetsTheQaFlagThatAnyoneReads() throws Exception {
        String flag = R + "/qa/instrumentation/wootric";
        String property = R + "/properties/com.solmeno.integration.confluence.qa.wootric";
        assertEquals(204, get(property, null).statusCode());
        assertEquals("false", get(flag + "?state=true", "user").body());
        assertEquals("true", get(flag + "?state=true", "admin").body());
        assertEquals("true", get(flag, null).body());
        assertEquals("true", get(property, null).body());
        assertEquals("false", get(flag + "?state=false", "admin").body());
        assertEquals("false", get(property, "user").body());
    }

    @Test
    public void theMarketplaceDebugDataCarriesTheAskedVersion() throws Exception {
        HttpResponse<String> data = get(R + "/marketplace/a%22b%5Cc", null);
        assertEquals(200, data.statusCode());
        JSONObject json = new JSONObject(data.body());
        assertEquals("a\"b\\c", json.getString("version"));
        assertEquals("com.solmeno.integration.confluence", json.getString("key"));
    }

    @Test
    public void spacesAreFoundListedAndMadeAtRandom() throws Exception {
        assertEquals("{\"spaces\":[{\"name\":\"Demo\",\"key\":\"DEMO\"}],\"totalCount\":1}", get(R + "/spaces?searchTerm=dem", "user").body());
        // anonymous may edit no space
        assertTrue(get(R + "/spaces", null).body().contains("\"spaces\":[]"));
        assertEquals("{\"success\":0,\"category\":[{\"key\":\"DEMO\",\"name\":\"Demo\"}]}", get(R + "/spaces/legacy?max-result=10", "user").body());

        assertEquals(403, get(R + "/spaces/createrandom/2/3", "user").statusCode());
        assertEquals(200, get(R + "/spaces/createrandom/2/3", "admin").statusCode());
        assertEquals(3, host.site.<SpaceManager>getComponent("spaceManager").getAllSpaces().size());
        assertTrue(get(R + "/spaces", "admin").body().contains("\"totalCount\":3"));
        assertEquals(1, new JSONObject(get(R + "/spaces?limit=1", "user").body()).getJSONArray("spaces").length());
        assertEquals(1, new JSONObject(get(R + "/spaces?start=1&limit=1", "admin").body()).getJSONArray("spaces").length());
        assertFalse(get(R + "/spaces?searchTerm=DEMO&start=1", "user").body().contains("DEMO"));
    }
}
