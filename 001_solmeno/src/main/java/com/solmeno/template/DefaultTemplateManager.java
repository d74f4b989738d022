package com.solmeno.template;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Reads templates from classpath folders: {@code <location><id>/content.json},
 * {@code preview.png} and {@code thumbnail.png}. The first location that holds an id wins.
 */
public class DefaultTemplateManager implements TemplateManager {

	/** Where the templates shipped with this library live. */
	public static final String DEFAULT_LOCATION = "solmeno/templates/";

	private static final Pattern ID = Pattern.compile("[\\w-]+(\\.[\\w-]+)*");

	private final List<String> locations = new CopyOnWriteArrayList<String>();

	@Override
	public void addLocation(String basePath) {
		locations.add(basePath.endsWith("/") ? basePath : basePath + "/");
	}

	@Override
	public String getTemplateContent(String id) {
		try(InputStream stream = open(id, "content.json")) {
			if(stream == null) {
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
			InputStream stream = loader.getResourceAsStream(location + id + "/" + file);
			if(stream != null) {
				return stream;
			}
		}
		return null;
	}
}
