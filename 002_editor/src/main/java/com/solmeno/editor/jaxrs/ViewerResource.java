/*
 * Renders the HTML5 viewer page. A request loads the viewer and popup-notes components and fills a
 * Velocity context with them, with version and host values from system properties, and with flags
 * taken from the dev, qa and cdn query parameters. It then merges the solmeno-viewer-html5
 * template. The constructor configures the static Velocity engine the same way the Jasmine
 * resource does, and the handler relies on that before it fetches the template.
 */
package com.solmeno.editor.jaxrs;

import com.solmeno.editor.Component;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/viewer")
public class ViewerResource {

  private static final Logger logger = LoggerFactory.getLogger(ViewerResource.class);

  public ViewerResource() {
    logger.info("Initializing Velocity...");
    try {
      Properties p = new Properties();
      p.setProperty("resource.loader", "file,class");
      p.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
      // allow the template path to be overridden by a system property
      String templateBaseDir = System.getProperty("templateBaseDir");
      if (templateBaseDir == null)
        templateBaseDir = ".";
      p.setProperty("file.resource.loader.path", templateBaseDir);
      p.setProperty("file.resource.loader.cache", "false");
      p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
      p.setProperty("velocimacro.library.autoreload", "true");
      Velocity.init(p);
    } catch (Exception e) {
      // Initialisation errors are only logged, so the resource is still created.
      logger.error("{}", e);
    }

  }

  @GET
  @Produces(MediaType.TEXT_HTML)
  public Response launchViewer(@QueryParam("dev") String dev, @QueryParam("qa") String qa,
                               @QueryParam("cdn") String cdn) {
    Template template = Velocity.getTemplate("/templates/solmeno-viewer-html5.html.vm", "UTF-8");
    VelocityContext context = new VelocityContext();
    Component editorComponent = EditorResource.loadComponents("viewer", "popupNotesViewer");
    context.put("component", editorComponent);
    context.put("solmenoEditorVersion", System.getProperty("solmenoEditorVersion"));
    context.put("solmenoShapeVersion", System.getProperty("solmenoShapeVersion"));
    context.put("solmenoShapeHost", System.getProperty("solmenoShapeHost"));
    context.put("rootSolmenoAPI", "/api");
      // Precedence for cdn: the default is true, dev=true turns it off, and an explicit cdn
      // parameter overrides both; e.g. dev=true&cdn=true ends true, while cdn=yes parses to false.
      context.put("cdn", true); // use the CDN by default
    // qa and dev count only when they are exactly the lowercase string true; when qa is off, its
    // key is left unset.
    if (qa != null && qa.equals("true")) {
      context.put("solmenoEditorQa", true);
    }
    if (dev != null && dev.equals("true")) {
      // Dev mode picks a separate resources template, and the main template receives its path as a
      // value.
      context.put("solmenoViewerResourcesTemplatePath", "/templates/solmeno-viewer-html5-resources-dev.html.vm");
      context.put("title", "Solmeno Viewer Devmode");
      context.put("cdn", false);
    } else {
      context.put("solmenoViewerResourcesTemplatePath", "/templates/solmeno-viewer-html5-resources.html.vm");
      context.put("title", "Solmeno Viewer");
    }
    if (cdn != null) {
      context.put("cdn", Boolean.parseBoolean(cdn));
    }

    Writer writer = new StringWriter();
    template.merge(context, writer);
    return Response.ok().entity(writer.toString()).build();
  }
}
