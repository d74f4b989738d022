/*
 * Serves shape libraries from JSON classpath resources. getShapeLibrary tries a language variant
 * before the base, getShapeLibraryList resolves the uids in a list file, and getShape and
 * getStencil search the standard libraries in list order. All libraries pass through load, which
 * caches them by resource name, and read, which checks the name and parses the resource.
 */
package com.solmeno.shape;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads shape libraries from classpath resources under {@code <basePath>solmeno/shapes/}: a list
 * {@code <listId>.json} ({"libraries":[uid, ...]}) and one {@code <uid>.json} per library, holding
 * its shapes and stencils. A {@code <uid>_<language>.json} variant, when present, serves that
 * language. Shapes and stencils are looked up in the libraries of {@link ShapeLibraryManager#LIBRARIES}.
 */
public class ClasspathResourceShapeLibraryResolver implements ShapeLibraryResolver {

	private static final Logger logger = LoggerFactory.getLogger(ClasspathResourceShapeLibraryResolver.class);

	/**
	 * Dot-separated runs of ASCII letters, digits, underscores and hyphens. Slashes and empty
	 * segments such as ".." fail, so every name maps to a file directly under root.
	 */
	private static final Pattern NAME = Pattern.compile("[\\w-]+(\\.[\\w-]+)*");

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final String root;
	/**
	 * Never evicted; a language variant and its base library are cached under different names.
	 */
	private final Map<String, ShapeLibrary> libraries = new ConcurrentHashMap<String, ShapeLibrary>();

	public ClasspathResourceShapeLibraryResolver(String basePath) {
		// basePath is prefixed unchanged, so a non-empty one needs its trailing slash; for
		// example, "static/" gives "static/solmeno/shapes/".
		this.root = (basePath == null ? "" : basePath) + "solmeno/shapes/";
	}

	@Override
	public ShapeLibraryList getShapeLibraryList(String listId, Locale locale) {
		JsonNode list = read(listId, JsonNode.class);
		if(list == null) {
			return null;
		}
		ShapeLibraryList result = new ShapeLibraryList();
		for(JsonNode uid : list.path("libraries")) {
			ShapeLibrary library = getShapeLibrary(uid.asText(), locale);
			if(library != null) {
				result.getLibraries().add(library.shallowCopy());
			}
		}
		return result;
	}

	@Override
	public ShapeLibrary getShapeLibrary(String uid, Locale locale) {
		// For example, uid "basic" with a German locale tries "basic_de" first. A locale with no
		// language goes straight to the base.
		if(locale != null && !locale.getLanguage().isEmpty()) {
			ShapeLibrary localized = load(uid + "_" + locale.getLanguage());
			if(localized != null) {
				return localized;
			}
		}
		return load(uid);
	}

	@Override
	public Shape getShape(String shapeId) {
		// The first match wins, in list order, across the standard libraries only.
		for(ShapeLibrary library : standardLibraries()) {
			for(Shape shape : library.getShapes()) {
				if(shape.getId().equals(shapeId)) {
					return shape;
				}
			}
		}
		return null;
	}

	@Override
	public ShapeStencil getStencil(String stencilId) {
		for(ShapeLibrary library : standardLibraries()) {
			for(ShapeStencil stencil : library.getStencils()) {
				if(stencil.getId().equals(stencilId)) {
					return stencil;
				}
			}
		}
		return null;
	}

	private List<ShapeLibrary> standardLibraries() {
		List<ShapeLibrary> result = new ArrayList<ShapeLibrary>();
		// The list resource is re-read on every search, while its libraries come from the cache.
		JsonNode list = read(ShapeLibraryManager.LIBRARIES, JsonNode.class);
		if(list != null) {
			for(JsonNode uid : list.path("libraries")) {
				ShapeLibrary library = load(uid.asText());
				if(library != null) {
					result.add(library);
				}
			}
		}
		return result;
	}

	private ShapeLibrary load(String name) {
		ShapeLibrary library = libraries.get(name);
		if(library == null) {
			library = read(name, ShapeLibrary.class);
			// A resource without a uid counts as missing and is not cached, so it is read again on
			// the next call.
			if(library == null || library.getUid() == null) {
				return null;
			}
			if(library.getShapes() == null) {
				library.setShapes(new ArrayList<Shape>());
			}
			if(library.getStencils() == null) {
				library.setStencils(new ArrayList<ShapeStencil>());
			}
			libraries.put(name, library);
		}
		return library;
	}

	private <T> T read(String name, Class<T> type) {
		if(name == null || !NAME.matcher(name).matches()) {
			return null;
		}
		try(InputStream stream = getClass().getClassLoader().getResourceAsStream(root + name + ".json")) {
			return stream == null ? null : MAPPER.readValue(stream, type);
		}
		catch(IOException e) {
			// Parse errors arrive here too, since Jackson's exceptions extend IOException; they
			// are logged and treated as a missing resource.
			logger.warn("Could not read shape resource " + root + name + ".json", e);
			return null;
		}
	}
}
