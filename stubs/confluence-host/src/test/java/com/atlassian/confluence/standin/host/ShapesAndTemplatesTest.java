package com.atlassian.confluence.standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The shape libraries (custom ones included), shapes, stencils, shape files, templates and the cloud migration of custom libraries, through the started host. */
public class ShapesAndTemplatesTest extends HostTestBase {

    private static final String CUSTOM = R + "/libraries/custom";

    private static String create(String library, String user) throws Exception {
        HttpResponse<String> created = post(CUSTOM + "/create", library, user);
        assertEquals(created.body(), 200, created.statusCode());
        return new JSONObject(created.body()).getString("uid");
    }

    @Test
    public void aCustomLibraryIsCreatedReadFavouredUpdatedAndDeleted() throws Exception {
        String uid = create("{\"name\":\" Mine \",\"shapes\":[{\"name\":\"Box\",\"data\":\"{}\"},{\"name\":\"Ball\",\"data\":\"[1]\"}]}", "user");
        JSONObject library = new JSONObject(get(CUSTOM + "/" + uid, "user").body());
        assertEquals("Mine", library.getString("name"));
        assertEquals("user", library.getString("owner"));
        assertEquals(2, library.getJSONArray("shapes").length());
        assertTrue(get(CUSTOM + "/" + uid + "/shallow", "user").body().contains("\"shapes\":null"));
        assertTrue(get(CUSTOM + "/latest", "admin").body().contains(uid));
        // its maker favours it at once, another user when they add it
        assertTrue(get(CUSTOM + "/favorite/list", "user").body().contains(uid));
        assertFalse(get(CUSTOM + "/favorite/list", "admin").body().contains(uid));
        post(CUSTOM + "/favorite/add", uid, "admin");
        assertTrue(get(CUSTOM + "/favorite/list", "admin").body().contains(uid));

        // anyone may edit a library for everyone: a shape with the same data is kept (renamed), the others replaced, in the new order
        post(CUSTOM + "/update", "{\"uid\":\"" + uid + "\",\"name\":\"Mine 2\",\"shapes\":[{\"name\":\"New\",\"data\":\"[2]\"},"
                + "{\"name\":\"Ball!\",\"data\":\"[1]\"}]}", "admin");
        JSONArray shapes = new JSONArray(get(CUSTOM + "/" + uid + "/shapes", "user").body());
        assertEquals(2, shapes.length());
        assertEquals("New", shapes.getJSONObject(0).getString("name"));
        assertEquals("Ball!", shapes.getJSONObject(1).getString("name"));

        post(CUSTOM + "/delete", uid, "user");
        assertEquals(204, get(CUSTOM + "/" + uid, "user").statusCode());
        assertFalse(get(CUSTOM + "/favorite/list", "admin").body().contains(uid));
    }

    @Test
    public void onlyItsOwnerChangesAnOwnerOnlyLibraryAndAnonymousNothing() throws Exception {
        String uid = create("{\"name\":\"Private\",\"permissions\":\"owner\",\"shapes\":[]}", "user");
        JSONObject seen = new JSONObject(get(CUSTOM + "/" + uid, "admin").body());
        assertFalse(seen.getBoolean("editable") || seen.getBoolean("userIsOwner"));
        assertEquals(500, post(CUSTOM + "/update", "{\"uid\":\"" + uid + "\",\"name\":\"Taken\",\"shapes\":[]}", "admin").statusCode());
        assertEquals(500, post(CUSTOM + "/delete", uid, "admin").statusCode());
        assertEquals(500, post(CUSTOM + "/delete", uid, null).statusCode());
        assertEquals(500, post(CUSTOM + "/create", "{\"name\":\"Anonymous\",\"shapes\":[]}", null).statusCode());
        // a name must hold more than blanks
        assertEquals(500, post(CUSTOM + "/create", "{\"name\":\"  \",\"shapes\":[]}", "user").statusCode());
        assertEquals("Private", new JSONObject(get(CUSTOM + "/" + uid, "user").body()).getString("name"));
        assertFalse(get(CUSTOM + "/latest?limit=50", "user").body().contains("Anonymous"));
    }

    private static String shapeFile(String name) throws Exception {
        HttpResponse<byte[]> file = client.send(HttpRequest.newBuilder(URI.create(site + "/plugins/servlet/com.solmeno.plugin" + name)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, file.statusCode());
        // the server does not gzip, so the servlet does
        assertEquals("gzip", file.headers().firstValue("Content-Encoding").orElse(null));
        return new String(new GZIPInputStream(new ByteArrayInputStream(file.body())).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void shapesStencilsAndShapeFilesAreServed() throws Exception {
        String shapes = get(R + "/shapes?id=com.solmeno.shape.basic.rectangle&id=none", null).body();
        assertTrue(shapes, shapes.startsWith("[{\"id\":\"com.solmeno.shape.basic.rectangle\",\"name\":\"Rectangle\"") && !shapes.contains("},{"));
        assertEquals(404, get(R + "/shapes/none", null).statusCode());
        assertTrue(get(R + "/stencils/com.solmeno.shape.basic.ellipse", null).body().contains("<ellipse "));
        assertEquals(404, get(R + "/stencils/none", null).statusCode());
        assertTrue(get(R + "/libraries/solmeno-basic", "user").body().contains("\"id\":\"com.solmeno.shape.basic.diamond\""));

        assertTrue(shapeFile("/solmeno-basic.json").startsWith("{\"uid\":\"solmeno-basic\""));
        // the viewer takes scripts
        assertTrue(shapeFile("/solmeno-basic.js?viewer=true").startsWith("var solmenoShapes = solmenoShapes || {};\nsolmenoShapes[\"solmeno-basic\"] = {"));
        // no file named: the whole library
        assertTrue(shapeFile("").startsWith("var solmenoShapes = solmenoShapes || {};\nsolmenoShapes[\"solmeno-shape-full\"] = {"));
        assertTrue(shapeFile("/search_index_en.json").contains("\"oval\":[\"com.solmeno.shape.basic.ellipse\"]"));
    }

    @Test
    public void templatesGiveTheirDiagramImagesAndLibrary() throws Exception {
        HttpResponse<String> template = get(R + "/templates/basic-flowchart", null);
        assertEquals(200, template.statusCode());
        assertTrue(template.body(), template.body().contains("\"gon\":{\"contentType\":\"application/solmeno+json\""));
        // a browser holding this version is told so
        HttpRequest.Builder again = HttpRequest.newBuilder(URI.create(site + R + "/templates/basic-flowchart"))
                .header("If-None-Match", template.headers().firstValue("ETag").get());
        assertEquals(304, send(again, null).statusCode());
        for (String image : new String[] {"preview", "thumbnail"}) {
            HttpResponse<byte[]> png = client.send(HttpRequest.newBuilder(URI.create(site + R + "/templates/basic-flowchart/" + image)).build(),
                    HttpResponse.BodyHandlers.ofByteArray());
            assertEquals("PNG", new String(png.body(), 1, 3));
            assertEquals(404, get(R + "/templates/none/" + image, null).statusCode());
        }
        assertTrue(get(R + "/templatelibrary", "user").body().contains("\"templates\":[\"basic-flowchart\"]"));
        // no licence: no diagram may become a template
        assertEquals(403, get(R + "/templates/transform/" + host.drawio.getId(), "user").statusCode());
    }

    @Test
    public void cloudMigrationHandsOverTheCustomLibraries() throws Exception {
        String uid = create("{\"name\":\"Moving\",\"shapes\":[{\"name\":\"Box\",\"data\":\"{}\"}]}", "user");
        HttpResponse<String> migrated = send(HttpRequest.newBuilder(URI.create(site + "/plugins/servlet/migration/app-data?transferId=t1"))
                .POST(HttpRequest.BodyPublishers.noBody()), "admin");
        String[] file = migrated.body().split("\n", 2);
        assertEquals("custom-shape-libraries:1", file[0]);
        JSONArray libraries = new JSONObject(file[1]).getJSONArray("customShapeLibraries");
        JSONObject moved = null;
        for (int i = 0; i < libraries.length(); i++) {
            if ("Moving".equals(libraries.getJSONObject(i).getString("name"))) {
                moved = libraries.getJSONObject(i);
            }
        }
        // the same library keeps the same cloud id
        assertEquals(UUID.nameUUIDFromBytes(uid.getBytes(StandardCharsets.UTF_8)).toString(), moved.getString("uid"));
        assertEquals("user@example.com", moved.getJSONObject("creator").getString("email"));
        assertEquals("Box", moved.getJSONArray("shapes").getJSONObject(0).getString("name"));
        assertEquals(1, moved.getJSONArray("favoriteUsers").length());
    }
}
