/*
 * Starts a JDK HTTP server on which Jersey answers the six resource classes and a plain handler
 * answers every other path from the web app folder. `start` builds the server and hands it back;
 * `main` only chooses the port and logs where the editor lives. The Velocity comment in `start`
 * sets an order: `EditorResource` is created once before Jersey builds any resource.
 */
package com.solmeno.editor;

import com.solmeno.editor.jaxrs.ClientResource;
import com.solmeno.editor.jaxrs.EditorResource;
import com.solmeno.editor.jaxrs.ImageResource;
import com.solmeno.editor.jaxrs.JasmineResource;
import com.solmeno.editor.jaxrs.TransformResource;
import com.solmeno.editor.jaxrs.ViewerResource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Starts the editor service on 127.0.0.1: the resources under /api/, the web app folder at /. Run it from 002_editor. */
public class Main {

  private static final Logger logger = LoggerFactory.getLogger(Main.class);

  /**
   * Port 0 lets the system pick a free port; the caller reads the real port back from
   * `getAddress()`, as the tests do. Jersey's two-argument factory returns a server that is
   * already listening.
   */
  public static HttpServer start(int port) {
    // Velocity keeps its first init: give it the pages' loaders (file ".", then classpath) whichever resource comes first
    new EditorResource();
    ResourceConfig config = new ResourceConfig(EditorResource.class, ViewerResource.class, JasmineResource.class,
            ClientResource.class, ImageResource.class, TransformResource.class)
            .property(ServerProperties.WADL_FEATURE_DISABLE, true);
    HttpServer server = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/api/"), config);
    // The JDK server routes by the longest matching context prefix, so `/api/...` still reaches
    // Jersey and every other path falls through to `serveFile`.
    server.createContext("/", Main::serveFile);
    return server;
  }

  /** Serves the web app's files (scripts, styles) that the pages name. */
  private static void serveFile(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    File file = new File(EditorResource.WEB_APP, path);
    // Any path containing `..`, and any directory or missing file, gets 404. A length of -1 sends
    // the 404 without a body.
    if (path.contains("..") || !file.isFile()) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      // The type is guessed from the extension alone; when the guess is null, no Content-Type
      // header is sent.
      String type = URLConnection.guessContentTypeFromName(file.getName());
      if (type != null) {
        exchange.getResponseHeaders().set("Content-Type", type);
      }
      exchange.sendResponseHeaders(200, file.length());
      try (OutputStream out = exchange.getResponseBody()) {
        Files.copy(file.toPath(), out);
      }
    }
    // Closing ends the exchange in both branches, including the 404, which opened no body stream.
    exchange.close();
  }

  public static void main(String[] args) {
    // `Integer.getInteger` reads the `-Dport` system property and falls back to 8080 when it is
    // absent or not a number.
    HttpServer server = start(Integer.getInteger("port", 8080));
    logger.info("Editor at http://127.0.0.1:{}/api/editor", server.getAddress().getPort());
  }
}
