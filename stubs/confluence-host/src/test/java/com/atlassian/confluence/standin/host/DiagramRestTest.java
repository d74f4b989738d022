package com.atlassian.confluence.standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.solmeno.plugin.confluence.api.v1.ao.DiagramDraftEntity;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.diagram.ConfluenceKey;
import com.solmeno.plugin.confluence.diagram.DiagramDraftDAO;
import com.solmeno.plugin.confluence.draft.DraftIndex;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.java.ao.Query;

import org.junit.Test;

/** The diagrams REST jobs, the drafts and the Bandana draft tool, through the started host. */
public class DiagramRestTest extends HostTestBase {

    private static final String GON = "{\"contentType\":\"application/solmeno+json\",\"stage\":{\"nodes\":[]}}";

    private static void assertNoLicence(HttpResponse<String> response) {
        assertEquals(response.uri().toString(), 402, response.statusCode());
        assertEquals("Solmeno has no valid licence.", response.body());
    }

    private static HttpResponse<String> send(String method, String path, String body, String user) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(site + path)).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(body)), user);
    }

    private static HttpResponse<String> importFile(String name, byte[] data) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(site + R + "/diagrams/import?name=" + name))
                .header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(data)), "user");
    }

    @Test
    public void aDiagramsReadsWritesAndEditPermissionAnswerAsWithNoLicence() throws Exception {
        String diagram = R + "/diagrams/" + host.diagram.getId();
        for (String job : new String[] {"", "/content", "/history", "/thumbnail", "/preview", "/map?name=m"}) {
            assertNoLicence(get(diagram + job, "user"));
        }
        assertNoLicence(post(R + "/diagrams", "{\"pageId\":" + host.page.getId() + ",\"name\":\"new\",\"content\":" + GON + "}", "user"));
        assertNoLicence(send("PUT", diagram, "{\"content\":" + GON + "}", "user"));
        assertNoLicence(get(R + "/ceo/" + host.page.getId() + "/diagrams/diagram/permission", "user"));
    }

    @Test
    public void diagramsAreFoundAndCounted() throws Exception {
        HttpResponse<String> found = get(R + "/diagrams/find?space=DEMO", "user");
        assertEquals(200, found.statusCode());
        assertTrue(found.body(), found.body().contains("{\"id\":" + host.diagram.getId() + ",\"name\":\"diagram\",\"ceoid\":" + host.page.getId()));
        assertEquals("{\"diagrams\":[]}", get(R + "/diagrams/find?space=DEMO&name=nothing", "user").body());
        assertEquals("1", get(R + "/diagrams/count", "user").body());
    }

    @Test
    public void aPagesDiagramGivesItsImageMapByName() throws Exception {
        String diagrams = R + "/ceo/" + host.page.getId() + "/diagrams/";
        HttpResponse<String> map = get(diagrams + "diagram/map?name=m&scale=1", null);
        assertEquals(200, map.statusCode());
        assertTrue(map.body(), map.body().startsWith("<map name=\"m\""));
        // no diagram of that name: no map, still 200
        map = get(diagrams + "nothing/map?name=m&scale=1", null);
        assertEquals(200, map.statusCode());
        assertEquals("", map.body());
        assertEquals(404, get(R + "/ceo/999999/diagrams/diagram/map?name=m&scale=1", null).statusCode());
    }

    @Test
    public void eachFormatIsImportedByItsFileName() throws Exception {
        byte[] vdx = Files.readAllBytes(Path.of("../../001_solmeno/src/test/resources/com/solmeno/transform/visio/v2003/two-boxes.vdx"));
        String[][] files = {
            {"a.drawio", "<mxfile><diagram id=\"d\"><mxGraphModel><root><mxCell id=\"0\"/><mxCell id=\"1\" parent=\"0\"/><mxCell id=\"a\" value=\"Drawn\""
                    + " vertex=\"1\" parent=\"1\"><mxGeometry width=\"100\" height=\"40\" as=\"geometry\"/></mxCell></root></mxGraphModel></diagram></mxfile>", "Drawn"},
            {"a.gon", "{\"stage\":{\"nodes\":[]},\"contentType\":\"application/solmeno+json\",\"mine\":1}", "\"mine\":1"},
            {"a.gxml", "<stage version=\"1.2\" exportBorder=\"true\"><pageObj width=\"816\" height=\"1056\"/><nodes/></stage>", "\"width\":816"},
            {"a.json", "{\"version\":1,\"pages\":[{\"id\":\"p\",\"shapes\":[{\"id\":\"s\",\"type\":\"rectangle\",\"boundingBox\":{\"x\":0,\"y\":0,\"w\":9,\"h\":9},"
                    + "\"text\":\"Lucid\"}],\"lines\":[]}]}", "Lucid"},
        };
        for (String[] file : files) {
            HttpResponse<String> imported = importFile(file[0], file[1].getBytes(StandardCharsets.UTF_8));
            assertEquals(file[0], 200, imported.statusCode());
            assertTrue(imported.body(), imported.body().contains("\"gon\":{\"contentType\":\"application/solmeno+json\""));
            assertTrue(imported.body(), imported.body().contains(file[2]));
        }
        assertTrue(importFile("a.vdx", vdx).body().contains(">Start<"));
        assertTrue(importFile("a.vsdx", vsdx()).body().contains(">Hello<"));
    }

    /** The smallest Visio 2013 package the importer reads: one page with one shape. */
    private static byte[] vsdx() throws Exception {
        String ns = " xmlns=\"http://schemas.microsoft.com/office/visio/2012/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
        String rels = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\""
                + " Type=\"http://schemas.microsoft.com/visio/2010/relationships/%s\" Target=\"%s\"/></Relationships>";
        StringBuilder types = new StringBuilder("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>");
        for (String part : new String[] {"document:drawing.main", "pages/pages:pages", "pages/page1:page", "masters/masters:masters", "windows:windows"}) {
            String[] nameAndType = part.split(":");
            types.append("<Override PartName=\"/visio/" + nameAndType[0] + ".xml\" ContentType=\"application/vnd.ms-visio." + nameAndType[1] + "+xml\"/>");
        }
        String[] parts = {
            "[Content_Types].xml", types + "</Types>",
            "_rels/.rels", String.format(rels, "document", "visio/document.xml"),
            "visio/document.xml", "<VisioDocument" + ns + "/>",
            "visio/pages/pages.xml", "<Pages" + ns + "><Page ID=\"0\"><PageSheet LineStyle=\"0\" FillStyle=\"0\" TextStyle=\"0\"><Cell N=\"PageWidth\" V=\"4\"/>"
                    + "<Cell N=\"PageHeight\" V=\"3\"/><Cell N=\"PageScale\" V=\"1\"/><Cell N=\"DrawingScale\" V=\"1\"/></PageSheet><Rel r:id=\"rId1\"/></Page></Pages>",
            "visio/pages/_rels/pages.xml.rels", String.format(rels, "page", "page1.xml"),
            "visio/pages/page1.xml", "<PageContents" + ns + "><Shapes><Shape ID=\"1\"><Section N=\"Geometry\" IX=\"0\"><Row T=\"RelMoveTo\" IX=\"1\">"
                    + "<Cell N=\"X\" V=\"0\"/><Cell N=\"Y\" V=\"0\"/></Row><Row T=\"RelLineTo\" IX=\"2\"><Cell N=\"X\" V=\"1\"/><Cell N=\"Y\" V=\"1\"/></Row>"
                    + "</Section><Text>Hello</Text></Shape></Shapes></PageContents>",
            "visio/masters/masters.xml", "<Masters" + ns + "/>",
            "visio/windows.xml", "<Windows" + ns + "><Window Page=\"0\"/></Windows>",
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < parts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(parts[i]));
                zip.write(parts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void anImportWithoutANameOrOfAnUnreadableFileIsRefused() throws Exception {
        HttpResponse<String> nameless = importFile("", new byte[] {1});
        assertEquals(400, nameless.statusCode());
        assertEquals("No file name", nameless.body());
        assertEquals(400, importFile("a.vsdx", "no package".getBytes(StandardCharsets.UTF_8)).statusCode());
        assertEquals(400, importFile("a.gon", "no json".getBytes(StandardCharsets.UTF_8)).statusCode());
    }

    @Test
    public void aUserListsAndReadsTheirDraftsAndSavingOrRemovingOneNeedsTheLicence() throws Exception {
        String userKey = host.site.getUser("user").getKey().getStringValue();
        String id = host.plugin.getBean(DiagramDraftDAO.class).saveDraft("macro-1", host.page.getIdAsString(), "Plan", GON, userKey).getId();

        HttpResponse<String> drafts = get(R + "/diagrams/drafts?limit=10", "user");
        assertEquals(200, drafts.statusCode());
        assertTrue(drafts.body(), drafts.body().contains(id) && drafts.body().contains("\"Plan\"") && drafts.body().contains("\"limit\":10"));
        assertTrue(get(R + "/diagrams/drafts?limit=10", "admin").body().contains("\"drafts\":[]"));
        HttpResponse<String> draft = get(R + "/diagrams/drafts/" + id, "user");
        assertEquals(200, draft.statusCode());
        assertTrue(draft.body(), draft.body().contains("\"id\":\"" + id + "\"") && draft.body().contains("solmeno+json"));
        assertEquals(404, get(R + "/diagrams/drafts/nothing", "user").statusCode());
        assertEquals(404, get(R + "/diagrams/drafts/" + id, "admin").statusCode());
        assertEquals(404, get(R + "/diagrams/drafts/" + id, null).statusCode());

        assertNoLicence(post(R + "/diagrams/drafts", "{\"macroId\":\"macro-1\",\"pageId\":" + host.page.getId() + ",\"name\":\"Plan\",\"content\":" + GON + "}", "user"));
        assertNoLicence(send("DELETE", R + "/diagrams/drafts/" + id + "?pageId=" + host.page.getId() + "&name=Plan", "", "user"));
    }

    @Test
    public void anAdministratorCountsAndRemovesTheBandanaDraftsMigratingThoseWithNoNewerDraft() throws Exception {
        BandanaManager bandana = host.site.getComponent("bandanaManager");
        ConfluenceBandanaContext autosave = new ConfluenceBandanaContext("com.solmeno.autosave");
        long pageId = host.page.getId();
        host.plugin.getBean(DiagramDraftDAO.class).saveDraft("macro-2", String.valueOf(pageId), "Kept", GON, "someone");
        bandana.setValue(autosave, "a", new ConfluenceDiagram(new ConfluenceKey(pageId, "Old"), "old"));
        bandana.setValue(autosave, "b", new ConfluenceDiagram(new ConfluenceKey(pageId, "Kept"), "stale"));
        bandana.setValue(autosave, "c", new DraftIndex("c"));

        assertEquals(401, get(R + "/admin/bandana/draftcount", "user").statusCode());
        assertEquals(401, send("DELETE", R + "/admin/bandana/remove", "", null).statusCode());
        assertEquals("{\"count\":3}", get(R + "/admin/bandana/draftcount", "admin").body());
        assertEquals("{\"count\":3}", send("DELETE", R + "/admin/bandana/remove", "", "admin").body());
        assertEquals("{\"count\":0}", get(R + "/admin/bandana/draftcount", "admin").body());

        ActiveObjects ao = host.site.getComponent("activeObjects");
        DiagramDraftEntity[] old = ao.find(DiagramDraftEntity.class, Query.select().where("NAME = ?", "Old"));
        assertEquals(1, old.length);
        assertEquals("old", old[0].getDraftContent().getContent());
        DiagramDraftEntity[] kept = ao.find(DiagramDraftEntity.class, Query.select().where("NAME = ?", "Kept"));
        assertEquals(1, kept.length);
        assertEquals(GON, kept[0].getDraftContent().getContent());
    }
}
