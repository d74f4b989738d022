/*
 * Collects the script, stylesheet and template entries listed in component JSON descriptors and
 * writes their contents out as concatenated bundles. Every read goes through a ResourceHandler:
 * one reads from the class path, one from the file system, and a combined one tries the file first
 * and then falls back to the class path. load reads a descriptor into insertion-ordered path sets
 * and a template list. merge folds other components into a bundle by prefixing their paths with
 * each source's URL root, and the concat methods strip that root again before reading each path.
 * Templates are read and wrapped at load time, while scripts and stylesheets are read only when
 * concatenated.
 */
package com.solmeno.editor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/** Loads information from a JSON file representing a logical grouping of UI functionality that can be loaded into the DOM as a single unit. */
public class Component {

  private String name;

  /**
   * Source of every descriptor, template, script and stylesheet read by this component.
   */
  private ResourceHandler resourceHandler;

  /**
   * Insertion-ordered so output follows descriptor and merge order, and a path seen twice is
   * written once.
   */
  private Set<String> jsPaths;
  private Set<String> cssPaths;
  /**
   * Filled from the ieCss key and written only by concatIeCssFiles.
   */
  private Set<String> ieCssPaths;
  /**
   * Holds full template markup rather than paths, already wrapped in a handlebars script element
   * where needed; duplicates are kept.
   */
  private List<String> templates;
  /**
   * The setters keep this either empty or ending in a slash.
   */
  private String jsUrlRoot;
  private String cssUrlRoot;

  /**
   * Opens a stream for a slash- or backslash-separated path; the caller closes it.
   */
  public interface ResourceHandler {
    InputStream getResource(String resourcePath) throws IOException;
  }

  /**
   * Class-loader resource names take no leading slash, so the root is stored without one and with
   * a trailing slash.
   */
  public static class ClassResourceHandler implements ResourceHandler {

    protected String root;

    public ClassResourceHandler() {
      root = null;
    }

    /**
     * Example: "\web\app" becomes "/web/app", then "/web/app/", then "web/app/"; a root of "/"
     * shrinks to empty and is stored as null, meaning the class-path root.
     */
    public ClassResourceHandler(final String root) {
      if (root != null && root.length() > 0) {
        String normalizedRoot = Component.normalizeUrlPath(root);
        if (normalizedRoot.endsWith("/")) {
          this.root = normalizedRoot;
        } else  {
          this.root = normalizedRoot + "/";
        }
        if (this.root.startsWith("/")) {
          this.root = this.root.substring(1);
          if (this.root.length() == 0) {
            this.root = null;
          }
        }
      } else {
        this.root = null;
      }
    }

    @Override
    public InputStream getResource(String resourcePath) throws IOException {
      String normalizedPath = normalizeUrlPath(resourcePath);
      String fullPath;
      if (root != null) {
        // Dropping the slash makes root "web/" plus "/a.js" give "web/a.js" rather than
        // "web//a.js".
        if (normalizedPath.startsWith("/")) {
          fullPath = root + normalizedPath.substring(1);
        } else {
          fullPath = root + normalizedPath;
        }
      } else {
        fullPath = normalizedPath;
      }
      InputStream result = getClass().getClassLoader().getResourceAsStream(fullPath);
      if (result == null) {
        throw new IOException("No resource found: " + normalizedPath + " at root=" + root);
      }
      return result;
    }

  }

  /**
   * Resolves paths against an optional directory root after converting both separator styles to
   * the platform separator; a relative root resolves against the working directory.
   */
  public static class FileResourceHandler implements ResourceHandler {

    protected String root;

    public FileResourceHandler() {
      root = null;
    }

    public FileResourceHandler(final String root) {
      if (root != null && root.length() != 0) {
        this.root = Component.normalizeFilePath(root);
      } else {
        this.root = null;
      }
    }

    /**
     * Builds the File without checking that it exists, so FileOrClassResourceHandler can probe the
     * disk before falling back.
     */
    public File getFile(String resourcePath) {
      String normalizedPath = normalizeFilePath(resourcePath);
      if (root != null) {
        return new File(root, normalizedPath);
      } else {
        return new File(normalizedPath);
      }
    }

    public String getRoot() {
      return root;
    }

    @Override
    public InputStream getResource(String resourcePath) throws IOException {
      File resourceFile;
      if (root != null) {
        resourceFile = new File(root, Component.normalizeFilePath(resourcePath));
      } else {
        resourceFile = new File(Component.normalizeFilePath(resourcePath));
      }

      // FileUtils.openInputStream throws an IOException when the file is missing or is a
      // directory.
      return FileUtils.openInputStream(resourceFile);
    }

  }

  public static class FileOrClassResourceHandler implements ResourceHandler {

    protected FileResourceHandler fileResourceHandler;
    protected ClassResourceHandler classResourceHandler;

    public FileOrClassResourceHandler() {
      this.fileResourceHandler = new FileResourceHandler();
      this.classResourceHandler = new ClassResourceHandler();
    }

    public FileOrClassResourceHandler(final String root) {
      this(root, root);
    }

    public FileOrClassResourceHandler(final String fileRoot, final String classRoot) {
      this.fileResourceHandler = new FileResourceHandler(fileRoot);
      this.classResourceHandler = new ClassResourceHandler(classRoot);
    }

    public File getFile(String resourcePath) {
      return this.fileResourceHandler.getFile(resourcePath);
    }

    @Override
    public InputStream getResource(String resourcePath) throws IOException {
      File file = getFile(resourcePath);
      // A file on disk shadows a class-path resource with the same path; if no file exists, the
      // unchanged path goes to the class-path handler.
      if (file.exists()) {
        return FileUtils.openInputStream(file);
      } else {
        return this.classResourceHandler.getResource(resourcePath);
      }
    }

  }

  public Component(String name) {
    this(name, "");
  }

  public Component(String name, String urlRoot) {
    this(name, urlRoot, urlRoot);
  }

  public Component(String name, String jsUrlRoot, String cssUrlRoot) {
    // Reads files relative to the working directory, and class-path resources from the root,
    // because "/" becomes a null root in ClassResourceHandler.
    this(name, jsUrlRoot, cssUrlRoot, new FileOrClassResourceHandler("", "/"));
  }

  public Component(String name, ResourceHandler resourceHandler) {
    this(name, "", resourceHandler);
  }

  public Component(String name, String urlRoot, ResourceHandler resourceHandler) {
    this(name, urlRoot, urlRoot, resourceHandler);
  }

  public Component(String name, String jsUrlRoot, String cssUrlRoot, ResourceHandler resourceHandler) {
    this.name = name;
    // The roots pass through the setters so they are normalised before merge uses them.
    setJsUrlRoot(jsUrlRoot);
    setCssUrlRoot(cssUrlRoot);
    this.resourceHandler = resourceHandler;
    jsPaths = new LinkedHashSet<String>();
    cssPaths = new LinkedHashSet<String>();
    ieCssPaths = new LinkedHashSet<String>();
    templates = new ArrayList<String>();
  }

  public static String normalizeUrlPath(String path) {
    return path.replace("\\", "/");
  }

  /**
   * Both separator styles become File.separator, so descriptors can use either one on any
   * platform.
   */
  public static String normalizeFilePath(String path) {
    return path.replace("/", File.separator).replace("\\", File.separator);
  }

  /**
   * Tries name.json, then name.min.json, so the unminified descriptor wins. Any failure, including
   * bad JSON or both files missing, becomes a RuntimeException that names the component.
   */
  public void load(String componentName) {
    InputStream inputStream = null;
    String unminified = "components/" + componentName + ".json";
    String minified = "components/" + componentName + ".min.json";
    try {
      try {
        inputStream = resourceHandler.getResource(unminified);
      } catch (IOException e) {
        inputStream = null;
      }
      if (inputStream == null) {
        inputStream = resourceHandler.getResource(minified);
      }
      load(inputStream);
    } catch (IOException e) {
      throw new RuntimeException("Could not load the component: " + componentName, e);
    } finally {
      // closeQuietly ignores null, so this runs even when no stream was opened.
      IOUtils.closeQuietly(inputStream);
    }
  }

  /**
   * Parses one JSON tree; the caller keeps ownership of the stream.
   */
  public void load(InputStream stream) throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    JsonFactory factory = mapper.getJsonFactory();
    JsonParser parser = factory.createJsonParser(stream);
    load(parser.readValueAsTree());
  }

  /**
   * Each call adds to the existing collections, so several descriptors can accumulate in one
   * component; less entries land in cssPaths.
   */
  public void load(JsonNode componentData) {
    addPathsTo(componentData, "js", jsPaths);
    addPathsTo(componentData, "css", cssPaths);
    addPathsTo(componentData, "less", cssPaths);
    addPathsTo(componentData, "ieCss", ieCssPaths);
    if (componentData.has("templates")) {
      JsonNode templates = componentData.get("templates");
      // Each template is read and wrapped immediately, so a missing template fails the whole load.
      for (JsonNode template : templates) {
        addTemplate(template.asText());
      }
    }
  }

  /**
   * A missing key adds nothing. Example: "main.css" under css and "styles\main.less" under less
   * give "main.css" and "styles/main.css"; the same stylesheet listed under both keys is stored
   * once.
   */
  private void addPathsTo(JsonNode data, String pathType, Set<String> pathSet) {
    if (data.has(pathType)) {
      for (JsonNode path : data.get(pathType)) {
        String pathValue = path.asText();
        pathValue = normalizeUrlPath(pathValue);
        if (pathValue.endsWith(".less")) {
          // Five is the length of ".less".
          pathValue = pathValue.substring(0, pathValue.length() - 5) + ".css";
        }
        pathSet.add(pathValue);
      }
    }
  }

  /**
   * Cuts at the last dot: "a.b.hbs" gives "a.b", and a name without a dot is returned unchanged.
   */
  private String removeExtension(String fileName) {
    int extIndex = fileName.lastIndexOf(".");
    if (extIndex != -1) {
      return fileName.substring(0, extIndex);
    }
    return fileName;
  }

  private void addTemplate(String templatePath) {
    InputStream templateInput = null;
    try {
      templateInput = resourceHandler.getResource(templatePath);
      String content = IOUtils.toString(templateInput);
      // lookingAt anchors the match at the start. Example: "templates/dialog.hbs" without its own
      // tag is wrapped with data-template-name "dialog".
      if (!HANDLEBARS_SCRIPT.matcher(content).lookingAt()) {
        File templateFile = new File(normalizeFilePath(templatePath));
        String templateName = removeExtension(templateFile.getName());
        content = "<script type=\"text/x-handlebars\" data-template-name=\"" + templateName + "\">\n" + content + "\n</script>\n";
      }
      templates.add(content);
    } catch (IOException e) {
      throw new RuntimeException("Could not load the template: " + templatePath, e);
    } finally {
      IOUtils.closeQuietly(templateInput);
    }
  }

  /**
   * Null and empty both give ""; otherwise backslashes become slashes and one trailing slash is
   * added, so "static\js" becomes "static/js/" and getAbsolutePaths can join root and path
   * directly.
   */
  public void setJsUrlRoot(String jsUrlRoot) {
    if (jsUrlRoot != null) {
      this.jsUrlRoot = normalizeUrlPath(jsUrlRoot);
      if (!this.jsUrlRoot.endsWith("/") && this.jsUrlRoot.length() > 0) {
        this.jsUrlRoot = this.jsUrlRoot + "/";
      }
    } else {
      this.jsUrlRoot = "";
    }
  }

  public void setCssUrlRoot(String cssUrlRoot) {
    if (cssUrlRoot != null) {
      this.cssUrlRoot = normalizeUrlPath(cssUrlRoot);
      if (!this.cssUrlRoot.endsWith("/") && this.cssUrlRoot.length() > 0) {
        this.cssUrlRoot = this.cssUrlRoot + "/";
      }
    } else {
      this.cssUrlRoot = "";
    }
  }

  public String getJsUrlRoot() {
    return jsUrlRoot;
  }

  public String getCssUrlRoot() {
    return cssUrlRoot;
  }

  /**
   * Root "/" and "js/app.js" give "/js/app.js". This component's own roots are not applied, the
   * source is left unchanged, and merged paths are later read through this component's handler.
   */
  public void merge(Component component) {
    jsPaths.addAll(getAbsolutePaths(component.jsUrlRoot, component.jsPaths));
    cssPaths.addAll(getAbsolutePaths(component.cssUrlRoot, component.cssPaths));
    // IE stylesheets share the CSS root.
    ieCssPaths.addAll(getAbsolutePaths(component.cssUrlRoot, component.ieCssPaths));
    templates.addAll(component.templates);
  }

  private Set<String> getAbsolutePaths(String root, Set<String> paths) {
    Set<String> absolutePaths = new LinkedHashSet<String>();
    for (String p : paths) {
      absolutePaths.add(root + p);
    }
    return absolutePaths;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Returns the live set, so changes made by a caller change what gets concatenated.
   */
  public Set<String> getJsPaths() {
    return jsPaths;
  }

  public Set<String> getCssPaths() {
    return cssPaths;
  }

  public Set<String> getIeCssPaths() {
    return ieCssPaths;
  }

  public List<String> getTemplates() {
    return templates;
  }

  /**
   * Each file is followed by a newline; a failure stops with a RuntimeException after earlier
   * files are already written.
   */
  public void concatJsFiles(OutputStream outputStream) {
    for (String jsPath : jsPaths) {
      writeUrlPath(outputStream, jsPath, jsUrlRoot);
    }
  }

  public void concatCssFiles(OutputStream outputStream) {
    for (String cssPath : cssPaths) {
      writeUrlPath(outputStream, cssPath, cssUrlRoot);
    }
  }

  public void concatIeCssFiles(OutputStream outputStream) {
    for (String cssPath : ieCssPaths) {
      writeUrlPath(outputStream, cssPath, cssUrlRoot);
    }
  }

  public void concatTemplateFiles(OutputStream outputStream) {
    try {
      for (String template : templates) {
        IOUtils.write(template, outputStream);
        IOUtils.write("\n", outputStream);
      }
    } catch (IOException e) {
      throw new RuntimeException("Template failed to write.", e);
    }
  }

  /**
   * With root "/", "/js/app.js" is read as "js/app.js"; a path without the prefix is read as is,
   * and an empty root strips nothing. No charset is passed, so the platform default applies.
   */
  private void writeUrlPath(OutputStream outputStream, String path, String urlRoot) {
    if (path.startsWith(urlRoot)) {
      path = path.substring(urlRoot.length());
    }
    InputStream inputStream = null;
    try {
      inputStream = resourceHandler.getResource(path);
      String data = IOUtils.toString(inputStream);
      IOUtils.write(data, outputStream);
      IOUtils.write("\n", outputStream);
    } catch (IOException e) {
      throw new RuntimeException("Could not load the file: " + path);
    } finally {
      IOUtils.closeQuietly(inputStream);
    }
  }
  
  /**
   * Matches an opening script tag after optional whitespace whose type is text/x-handlebars in
   * either quote style; other attributes may come before or after it.
   */
  private static Pattern HANDLEBARS_SCRIPT = Pattern.compile("^\\s*\\<script\\s[^\\>]*type\\=((\"text\\/x\\-handlebars\")|('text\\/x\\-handlebars'))[^\\>]*\\>");

}
