/*
 * Answers shape lookups by asking the registered resolvers in registration order: a single item
 * comes from the first resolver that has it, while library lists from all resolvers are joined.
 * From those lookups it builds the files the editor downloads: the library list, one full library,
 * or every standard library in full. Each is serialised with a mapper that skips nulls, optionally
 * wrapped as a script, and gzipped unless the server compresses. getShapeIndex walks the same full
 * libraries to map lowercased words to shape ids.
 */
package com.solmeno.shape;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The default manager: asks its resolvers in the order they were registered. */
public class DefaultShapeLibraryManager implements ShapeLibraryManager {

	/**
	 * Null fields are left out, so a shallow library serialises without shapes or stencils keys,
	 * and a shape without keywords has no keywords key.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

	/**
	 * Registration order is lookup priority. Iteration works on a snapshot, so a register call
	 * during a lookup neither disturbs that loop nor joins it.
	 */
	private final List<ShapeLibraryResolver> resolvers = new CopyOnWriteArrayList<ShapeLibraryResolver>();

	@Override
	public void register(ShapeLibraryResolver resolver) {
		resolvers.add(resolver);
	}

	@Override
	public ShapeLibraryList getShapeLibraryList(String listId, Locale locale) {
		// Stays null until some resolver answers with a list, so callers can tell that nobody has
		// the list (null) from an empty list.
		ShapeLibraryList result = null;
		for(ShapeLibraryResolver resolver : resolvers) {
			ShapeLibraryList list = resolver.getShapeLibraryList(listId, locale);
			if(list != null) {
				if(result == null) {
					result = new ShapeLibraryList();
				}
				// Libraries are appended in resolver order without merging, so a uid offered by
				// two resolvers appears twice.
				result.getLibraries().addAll(list.getLibraries());
			}
		}
		return result;
	}

	@Override
	public ShapeLibrary getShapeLibrary(String uid, Locale locale) {
		for(ShapeLibraryResolver resolver : resolvers) {
			ShapeLibrary library = resolver.getShapeLibrary(uid, locale);
			if(library != null) {
				return library;
			}
		}
		return null;
	}

	@Override
	public Shape getShape(String shapeId) {
		for(ShapeLibraryResolver resolver : resolvers) {
			Shape shape = resolver.getShape(shapeId);
			if(shape != null) {
				return shape;
			}
		}
		return null;
	}

	@Override
	public ShapeStencil getStencil(String stencilId) {
		for(ShapeLibraryResolver resolver : resolvers) {
			ShapeStencil stencil = resolver.getStencil(stencilId);
			if(stencil != null) {
				return stencil;
			}
		}
		return null;
	}

	@Override
	public byte[] getShapeFile(boolean serverGzip, String name, String suffix) {
		Object content;
		if(LIBRARIES.equals(name)) {
			content = getShapeLibraryList(LIBRARIES);
		}
		else if(FULL.equals(name)) {
			// getFullLibraries never returns null, so the full file exists even when no resolver
			// has the list; it then holds an empty list.
			content = getFullLibraries(null);
		}
		else {
			// Any other name is taken as a library uid; an unknown one yields null and the
			// exception below.
			content = getShapeLibrary(name);
		}
		if(content == null) {
			throw new IllegalArgumentException("No shape file " + name);
		}
		String json = toJson(content);
		// Any suffix other than "js" gives plain JSON. For "js", toJson(name) turns the name into
		// a quoted, escaped string literal for the map key.
		if("js".equals(suffix)) {
			// a script that adds the file to one global map, keyed by its name
			json = "var solmenoShapes = solmenoShapes || {};\nsolmenoShapes[" + toJson(name) + "] = " + json + ";\n";
		}
		return encode(json, serverGzip);
	}

	@Override
	public byte[] getShapeIndex(Locale locale, boolean serverGzip) {
		// Sorted keys and sorted id sets give the same index bytes for the same libraries.
		Map<String, Set<String>> index = new TreeMap<String, Set<String>>();
		for(ShapeLibrary library : getFullLibraries(locale).getLibraries()) {
			for(Shape shape : library.getShapes() == null ? new ArrayList<Shape>() : library.getShapes()) {
				List<String> words = new ArrayList<String>();
				words.add(shape.getName());
				if(shape.getKeywords() != null) {
					words.addAll(shape.getKeywords());
				}
				for(String text : words) {
					// Lowercases with the locale (ROOT when none) and splits on runs of anything
					// but letters and digits. Example: shape "r1" named "Rounded Rectangle" with
					// keywords ["box"] gives rounded, rectangle and box, each mapped to a set
					// holding "r1". A null name or keyword is skipped.
					for(String word : text == null ? new String[0] : text.toLowerCase(locale == null ? Locale.ROOT : locale).split("[^\\p{L}\\p{N}]+")) {
						// A leading separator, as in " box", makes split return an empty first
						// token, which must not become a key.
						if(!word.isEmpty()) {
							index.computeIfAbsent(word, key -> new TreeSet<String>()).add(shape.getId());
						}
					}
				}
			}
		}
		return encode(toJson(index), serverGzip);
	}

	/** The standard libraries, each with its shapes and stencils. */
	private ShapeLibraryList getFullLibraries(Locale locale) {
		ShapeLibraryList full = new ShapeLibraryList();
		ShapeLibraryList list = getShapeLibraryList(LIBRARIES, locale);
		if(list != null) {
			for(ShapeLibrary library : list.getLibraries()) {
				// Each shallow entry is replaced by its full library in the same locale. When no
				// resolver holds that uid, the shallow entry is kept, so order and count follow
				// the list.
				ShapeLibrary complete = getShapeLibrary(library.getUid(), locale);
				full.getLibraries().add(complete == null ? library : complete);
			}
		}
		return full;
	}

	private static String toJson(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] encode(String text, boolean serverGzip) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if(serverGzip) {
			// With serverGzip the caller compresses the response itself, so the bytes go out as
			// plain UTF-8.
			return bytes;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try(GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(bytes);
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		// Read only after the try block has closed the gzip stream, since closing writes the gzip
		// trailer.
		return out.toByteArray();
	}
}
