package com.solmeno.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The service's jobs, through the resources as Main starts them (run from 002_editor, as surefire does). */
public class EditorServiceTest {

  private static final HttpClient client = HttpClient.newHttpClient();
  private static HttpServer server;
  private static String api;

  @BeforeClass
  public static void start() throws Exception {
    // a folder with a concat template of its own, then the project's (where the templates' includes are)
    java.nio.file.Path jsBaseDir = Files.createTempDirectory("jsBaseDir");
    Files.write(Files.createDirectory(jsBaseDir.resolve("js")).resolve("concat-own.js.vm"), "var own = '$templatePath';".getBytes(StandardCharsets.UTF_8));
    System.setProperty("jsBaseDir", jsBaseDir + ",.");
    server = Main.start(0);
    api = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  private static HttpResponse<byte[]> send(String path, String type, String body) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(api + path));
    if (body != null) {
      request.header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body));
    }
    return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  private static String get(String path) throws Exception {
    HttpResponse<byte[]> response = send(path, null, null);
    assertEquals(path, 200, response.statusCode());
    return new String(response.body(), StandardCharsets.UTF_8);
  }

  @Test
  public void pages() throws Exception {
    String editor = get("editor");
    assertTrue(editor.contains("<script src=\"/api/resource/editor.js\">"));
    assertTrue(editor.contains("<script type=\"text/x-handlebars\" data-template-name=\"editor\">"));
    String dev = get("editor?dev=true");
    assertTrue(dev.contains("<script src=\"/js/linkTool.js\">"));
    assertTrue(dev.contains("cdn: false"));
    assertTrue(get("editor?dev=iframe").contains("src=\"/api/editor?dev=true\""));
    assertTrue(get("editor?iframe=true").contains("src=\"/api/editor?cdn=true\""));
    assertTrue(get("viewer").contains("<script src=\"/api/resource/viewer.js\">"));
    assertTrue(get("jasmine").contains("<script src=\"/js/print.js\">"));
    assertTrue(get("jasmine/viewer").contains("<script src=\"/js/viewer.js\">"));
  }

  @Test
  public void resources() throws Exception {
    HttpResponse<byte[]> concat = send("resource/editor.js", null, null);
    assertEquals("text/javascript", concat.headers().firstValue("Content-Type").get());
    assertTrue(new String(concat.body(), StandardCharsets.UTF_8).contains("linkTool: placeholder"));
    assertEquals(404, send("resource/missing.js", null, null).statusCode());
    assertEquals("var own = '/js';", get("resource/own.js"));
    HttpResponse<byte[]> image = send("images/blank.png", null, null);
    assertEquals(200, image.statusCode());
    assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/images/blank.png")), image.body());
  }

  @Test
  public void downloadBounce() throws Exception {
    byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
    String form = "data=" + URLEncoder.encode("data:image/png;base64," + Base64.getEncoder().encodeToString(png), "UTF-8");
    HttpResponse<byte[]> image = send("editor/downloadBounce", "application/x-www-form-urlencoded", form + "&ext=png");
    assertEquals("image/png", image.headers().firstValue("Content-Type").get());
    assertEquals("attachment; filename=export.png", image.headers().firstValue("Content-Disposition").get());
    assertArrayEquals(png, image.body());
    HttpResponse<byte[]> unknown = send("editor/downloadBounce", "application/x-www-form-urlencoded", form + "&ext=xyz");
    assertEquals(200, unknown.statusCode());
    assertEquals(0, unknown.body().length);
  }

  @Test
  public void transform() throws Exception {
    String sample = new String(Files.readAllBytes(Paths.get("src/main/webapp/gon/sample.gon")), StandardCharsets.UTF_8);
    assertTrue(get("transform/file?file=sample.gon").startsWith("{\"contentType\":\"application/solmeno+json\""));
    assertEquals("", get("transform/file?file=../../../pom.xml"));
    HttpResponse<byte[]> content = send("transform/content", "text/plain", sample);
    assertEquals(200, content.statusCode());
    assertTrue(new String(content.body(), StandardCharsets.UTF_8).contains("application/solmeno+json"));
    String image = "{\"stage\":{\"nodes\":[{\"graphic\":{\"type\":\"image\",\"filename\":\"b.png\",\"embeddedResourceData\":\"AAAA\"}}]}}";
    assertTrue(new String(send("transform/content", "text/plain", image).body(), StandardCharsets.UTF_8).endsWith("\"embeddedResourceData\":\"AAAA\"}}]}}"));
    HttpResponse<byte[]> map = send("transform/imagemap", "text/plain", sample);
    assertEquals("application/xml", map.headers().firstValue("Content-Type").get());
    String area = new String(map.body(), StandardCharsets.UTF_8);
    assertTrue(area, area.contains("name=\"solmeno-dev-imagemap\"") && area.contains("href=\"https://example.org\""));
  }
}
