/*
 * Serves the editor's HTML page and a download endpoint. launchEditor builds one bundle Component
 * from a fixed list of descriptors read from the web-app directory or the class path. It adds that
 * bundle, system properties and query settings to a Velocity context and renders a page template
 * chosen by the dev and iframe parameters. downloadBounce sends posted data back as a file
 * attachment. The constructor configures the static Velocity engine that rendering uses.
 */
package com.solmeno.editor.jaxrs;

import com.solmeno.editor.Component;
import com.solmeno.transform.util.DataUrl;

import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/editor")
public class EditorResource {

  private static final Logger logger = LoggerFactory.getLogger(EditorResource.class);

  /**
   * Relative, so FileResourceHandler resolves it against the working directory.
   */
  public static final String WEB_APP = "src/main/webapp";

  /**
   * Merges components in the given order, so each gets the root "/" prefixed to its paths; with no
   * names the bundle is empty.
   */
  public static Component loadComponents(String... componentNames) {
    Component component = new Component("bundle");
    for (String componentName : componentNames) {
      component.merge(loadComponents(componentName));
    }
    return component;
  }

  /**
   * Files under WEB_APP take precedence over the class path. The URL roots are set after load
   * because load does not use them; merge prepends them.
   */
  public static Component loadComponents(String componentName) {
    Component component = new Component(componentName, new Component.FileOrClassResourceHandler(WEB_APP, "/"));
    component.load(componentName);
    component.setJsUrlRoot("/");
    component.setCssUrlRoot("/");
    return component;
  }

  public EditorResource() {
    logger.info("Initializing Velocity...");
    try {
      Properties p = new Properties();
      p.setProperty("resource.loader", "file,class");
      p.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
      // Unlike ClientResource, an unset property falls back to the working directory.
      String templateBaseDir = System.getProperty("templateBaseDir");
      if (templateBaseDir == null) {
        templateBaseDir = ".";
      }
      p.setProperty("file.resource.loader.path", templateBaseDir);
      p.setProperty("file.resource.loader.cache", "false");
      p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
      p.setProperty("velocimacro.library.autoreload", "true");
      Velocity.init(p);
    } catch (Exception e) {
      logger.error("{}", e);
    }
  }

  @POST
  @Path("/downloadBounce")
  @Consumes({"application/x-www-form-urlencoded"})
  public Response downloadBounce(@FormParam("data") String data, @FormParam("ext") String ext) throws Exception {
    byte[] dataBytes = null;
    String contentType = "image/png";
    if ("jpg".equals(ext) || "png".equals(ext)) {
      contentType = "image/" + ext;
      DataUrl dataUrl = new DataUrl(data);
      dataBytes = dataUrl.getBytes();
    } else if ("svg".equals(ext)) {
      contentType = "image/svg+xml";
      dataBytes = data.getBytes("UTF-8");
    } else if ("solmeno".equals(ext) || "gon".equals(ext)) {
      contentType = "text/json";
      dataBytes = data.getBytes("UTF-8");
    } else {
      dataBytes = "".getBytes();
      logger.warn("no data");
    }
    // The cache headers stop the browser from storing or reusing the posted content.
    return Response.ok()
            .entity(dataBytes)
            .header("Content-Disposition", "attachment; filename=export." + ext)
            .header("Cache-Control", "no-cache,no-store,must-revalidate")
            .header("Pragma", "no-cache")
            .header("Expires", 0)
            .type(contentType)
            .build();
  }

  @GET
  @Produces({"text/html"})
  public Response launchEditor(
          @QueryParam("dev") String dev,
          @QueryParam("qa") String qa,
          @QueryParam("lang") String lang,
          @QueryParam("iframe") String iframe,
          @QueryParam("cdn") String cdn,
          @HeaderParam("user-agent") String userAgent) {
    Template template = Velocity.getTemplate("/templates/solmeno-editor-html5.html.vm", "UTF-8");
    VelocityContext context = new VelocityContext();
    // A new bundle is loaded on every request, so edits on disk show without a restart; a missing
    // descriptor or template fails the request.
    Component component = loadComponents("editor",
            "documentBrowser",
            "updateSplash",
            "shapeLibrary",
            "shapeLibraryPanel",
            "shapeLibraryImagePanel",
            "shapeLibraryCustomPanel",
            "manageShapeLibrary",
            "swimlaneTab",
            "selectedTab",
            "selectedTabV2",
            "opacityWidget",
            "mindMapTab",
            "solmenoWars",
            "tablesTab",
            "networkRackTab",
            "popupNotes",
            "elementCountTab",
            "print",
            "linkTool");
    context.put("component", component);
    context.put("solmenoEditorVersion", System.getProperty("solmenoEditorVersion"));
    context.put("solmenoShapeVersion", System.getProperty("solmenoShapeVersion"));

    context.put("solmenoShapeHost", System.getProperty("solmenoShapeHost"));
    context.put("rootSolmenoAPI", "/api");
    context.put("jqueryPath", "../js/plugin");

    context.put("editorRootAPI", "/api");

    // Defaults to true. Dev mode turns it off, and an explicit cdn parameter overrides both; any
    // value other than "true" in any case parses to false.
    context.put("cdn", true);
    if (qa != null && qa.equals("true")) {
      context.put("solmenoEditorQa", true);
    }
    // IE 9 is detected by a substring of the User-Agent header.
    if (userAgent != null && userAgent.indexOf("MSIE 9") != -1) {
      context.put("ie9", true);
    }

    // Stays null if the local host cannot be resolved, and then no host check matches.
    String hostname = null;
    try {
      hostname = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      // Ignore
    }

    // dev is checked first: dev=true lists resources per file, dev=iframe and iframe=true replace
    // the page template, and the default lists the concatenated bundles.
    if (dev != null && dev.equals("true")) {
      context.put("solmenoEditorResourcesTemplatePath", "/templates/solmeno-dev-list-resources.html.vm");
      context.put("title", "Solmeno Editor Devmode - Confluence");
      context.put("solmenoShowUnstable", Boolean.parseBoolean(System.getProperty("showUnstable")));
      context.put("cdn", false);
    } else if (dev != null && dev.equals("iframe")) {
      // No encoding is passed here, so Velocity's default input encoding applies.
      template = Velocity.getTemplate("/templates/solmeno-dev-iframe-parent.html.vm");
    } else if (iframe != null && iframe.equals("true")) {
      template = Velocity.getTemplate("/templates/solmeno-iframe-parent.html.vm");
      // The API root depends on the host this servlet runs on
      if ("node03".equals(hostname) || "node03.hosting.example".equals(hostname)) {
        context.put("editorRootAPI", "/html5/api");
      }
    } else {
      context.put("solmenoEditorResourcesTemplatePath", "/templates/solmeno-dev-concat-resources.html.vm");
      context.put("title", "Solmeno Editor - Preview");
      // isProduction is set only for the default page on one named host.
      if ("node01".equals(hostname) || "node01.hosting.example".equals(hostname)) {
        context.put("isProduction", "true");
      }
    }
    if (cdn != null) {
      context.put("cdn", Boolean.parseBoolean(cdn));
    }

    if (lang != null) {
      context.put("language", lang);
    }


    Writer writer = new StringWriter();
    template.merge(context, writer);
    return Response.ok().entity(writer.toString()).build();
  }


}
