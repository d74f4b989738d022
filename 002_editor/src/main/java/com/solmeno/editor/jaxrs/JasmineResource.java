/*
 * Serves Jasmine test pages: each GET handler merges a set of named Components into one bundle,
 * lists the .js spec files under src/main/webapp/js-test, and renders both through the
 * jasmine.html.vm Velocity template. The constructor configures the static Velocity engine that
 * generateTestPage then takes the template from. WEB_APP is a relative path, so these files
 * resolve against the process working directory.
 */
package com.solmeno.editor.jaxrs;

import com.solmeno.editor.Component;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/jasmine")
public class JasmineResource {

  private static final Logger logger = LoggerFactory.getLogger(JasmineResource.class);

  public static final String WEB_APP = "src/main/webapp";

  public JasmineResource() {
    logger.info("Initializing Velocity...");
    try {
      Properties p = new Properties();
      // Loaders are tried in this order, so a template on the file path shadows a classpath one
      // with the same name.
      p.setProperty("resource.loader", "file,class");
      p.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
      // allow the template path to be overridden by a system property
      String templateBaseDir = System.getProperty("templateBaseDir");
      if (templateBaseDir == null)
        templateBaseDir = ".";
      p.setProperty("file.resource.loader.path", templateBaseDir);
      // With caching off, the template file is re-read on each request.
      p.setProperty("file.resource.loader.cache", "false");
      p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
      p.setProperty("velocimacro.library.autoreload", "true");
      Velocity.init(p);
    } catch (Exception e) {
      // Init errors are only logged, and construction still succeeds.
      logger.error("{}", e);
    }
  }

  /**
   * Appends the web path of each .js file below dir, searching recursively; a missing dir adds
   * nothing.
   */
  private static void populateResources(File dir, List<String> resources) {
    if (dir.isDirectory()) {
      Iterator<File> files = FileUtils.iterateFiles(dir, new String[]{"js"}, true);
      while (files.hasNext()) {
        File file = files.next();
        String path = file.getPath();
        if (path.endsWith(".js")) {
          path = path.replace( "\\" , "/");
          // Separators are normalised first so that the prefix cut also holds on Windows; e.g.
          // src/main/webapp/js-test/spec/a.js loses its 15 leading characters and becomes
          // /js-test/spec/a.js.
          path = path.substring(WEB_APP.length());
          logger.info(path);
          resources.add(path);
        }
      }
    }
  }

  public static Component loadComponents(String name) {
    Component testComponent = new Component(name, new Component.FileOrClassResourceHandler(WEB_APP, "/"));
    testComponent.load(name);
    testComponent.setJsUrlRoot("/");
    testComponent.setCssUrlRoot("/");
    return testComponent;
  }

  public static Component loadComponents(String...names) {
    Component editorComponent = new Component("bundle");
    for (String name : names) {
      // A single String resolves to the one-argument overload, not to this varargs one, so this
      // call does not recurse.
      editorComponent.merge(loadComponents(name));
    }
    return editorComponent;
  }

  private String generateTestPage(Component editorComponent, String[] specTestDirs) {
    Template template = Velocity.getTemplate("/templates/jasmine.html.vm", "UTF-8");
    VelocityContext context = new VelocityContext();
    context.put("component", editorComponent);
    List<String> specResources = new ArrayList<>();
    // The shared spec directory always comes first, then the directories named by the caller.
    populateResources(new File(WEB_APP, "js-test/spec"), specResources);
    for (String specTestDir : specTestDirs) {
      populateResources(new File(WEB_APP, "js-test/" + specTestDir), specResources);
    }
    context.put("specResources", specResources);
    Writer writer = new StringWriter();
    template.merge(context, writer);
    return writer.toString();
  }

  @GET
  @Produces(MediaType.TEXT_HTML)
  @Path("/")
  public Response launchEditorJasmine() {
    // Six components are bundled, and the editor specs are added to the shared ones.
    Component editorComponent = loadComponents("editor", "popupNotes", "tablesTab", "mindMapTab", "networkRackTab", "print");
    return Response.ok().entity(generateTestPage(editorComponent, new String[]{"editor"})).build();
  }

  @GET
  @Produces(MediaType.TEXT_HTML)
  @Path("/viewer")
  public Response launchViewerJasmine() {
    Component viewerComponent = loadComponents("viewer");
    return Response.ok().entity(generateTestPage(viewerComponent, new String[]{"plugin", "viewer"})).build();
  }

}
