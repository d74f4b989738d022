/*
 * Finds templates on the classpath under registered base folders, each template being a sub-folder
 * named by its id. Ids are listed by scanning jar or file folders for content.json. Each file is
 * read by asking the class loader for location, id and file name, trying locations in registration
 * order. Ids must match one dotted word pattern both when listed and when opened.
 */
package com.solmeno.template;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Reads templates from classpath folders: {@code <location><id>/content.json},
 * {@code preview.png} and {@code thumbnail.png}. The first location that holds an id wins.
 */
public class DefaultTemplateManager implements TemplateManager {

	/** Where the templates shipped with this library live. */
	public static final String DEFAULT_LOCATION = "solmeno/templates/";

	/**
	 * Word characters and hyphens in dot-separated parts: "basic" and "org-chart.v2" match, while
	 * "../x", "a/b" and ".x" do not. An id can therefore name only a folder directly under a
	 * location.
	 */
	private static final Pattern ID = Pattern.compile("[\\w-]+(\\.[\\w-]+)*");

	private final List<String> locations = new CopyOnWriteArrayList<String>();

	@Override
	public void addLocation(String basePath) {
		// The trailing slash lets open() and the listing simply join location and id.
		locations.add(basePath.endsWith("/") ? basePath : basePath + "/");
	}

	/** Looks in every folder (or jar folder) of each location for sub-folders holding a content.json. */
	@Override
	public List<String> getTemplateIds() {
		Set<String> ids = new TreeSet<String>();
		try {
			for(String location : locations) {
				Enumeration<URL> urls = getClass().getClassLoader().getResources(location);
				while(urls.hasMoreElements()) {
					URL url = urls.nextElement();
					if("jar".equals(url.getProtocol())) {
						JarURLConnection connection = (JarURLConnection) url.openConnection();
						// For a jar URL this is the location's entry path, e.g.
						// "solmeno/templates/". The entry "solmeno/templates/basic/content.json"
						// yields id "basic", while a deeper ".../a/b/content.json" yields "a/b",
						// which the pattern removes later.
						String prefix = connection.getEntryName();
						connection.getJarFile().stream().map(entry -> entry.getName())
							.filter(name -> name.startsWith(prefix) && name.endsWith("/content.json"))
							.forEach(name -> ids.add(name.substring(prefix.length(), name.length() - "/content.json".length())));
					}
					else if("file".equals(url.getProtocol())) {
						// listFiles returns null when the URL is not a directory, hence the empty
						// fallback; URLs of other protocols are skipped.
						File[] folders = new File(url.toURI()).listFiles(folder -> new File(folder, "content.json").isFile());
						for(File folder : folders == null ? new File[0] : folders) {
							ids.add(folder.getName());
						}
					}
				}
			}
		}
		catch(IOException | URISyntaxException e) {
			throw new TemplateException(500, "Could not list the templates");
		}
		// Filtering after collecting makes the listing agree with open(), which rejects the same
		// ids.
		ids.removeIf(id -> !ID.matcher(id).matches());
		return new ArrayList<String>(ids);
	}

	@Override
	public String getTemplateContent(String id) {
		// A null resource is allowed in try-with-resources; it is simply not closed.
		try(InputStream stream = open(id, "content.json")) {
			if(stream == null) {
				// TemplateException is unchecked, so this 404 passes the IOException catch
				// unchanged.
				throw new TemplateException(404, "Template not found " + id);
			}
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch(IOException e) {
			throw new TemplateException(500, "Could not read template " + id);
		}
	}

	@Override
	public InputStream getPreviewImage(String id) {
		// The caller owns and must close the returned stream; null means there is no such image or
		// the id is invalid.
		return open(id, "preview.png");
	}

	@Override
	public InputStream getThumbnailImage(String id) {
		return open(id, "thumbnail.png");
	}

	private InputStream open(String id, String file) {
		if(id == null || !ID.matcher(id).matches()) {
			return null;
		}
		ClassLoader loader = getClass().getClassLoader();
		for(String location : locations) {
			// Each file is looked up on its own, so the content.json and preview.png of one id may
			// come from different locations.
			InputStream stream = loader.getResourceAsStream(location + id + "/" + file);
			if(stream != null) {
				return stream;
			}
		}
		return null;
	}
}
