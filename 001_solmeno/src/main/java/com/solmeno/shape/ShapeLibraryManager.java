/*
 * Declares the manager contract: it is itself a resolver, so the REST resources can query it
 * directly, and it adds registration and the two byte outputs built from the resolvers' data.
 */
package com.solmeno.shape;

import java.util.Locale;

/**
 * Serves what its registered resolvers hold: as a resolver itself (the first resolver that holds an
 * item answers; lists are joined), and as the shape files and search index the editor loads.
 */
public interface ShapeLibraryManager extends ShapeLibraryResolver {

	/** The list of the standard libraries, also served as the file of this name. */
	String LIBRARIES = "solmeno-shape-libraries";

	/** The file holding every library of {@link #LIBRARIES} in full. */
	String FULL = "solmeno-shape-full";

	/**
	 * DefaultShapeLibraryManager appends the resolver, so earlier registrations answer lookups
	 * first.
	 */
	void register(ShapeLibraryResolver resolver);

	/**
	 * The file {@code name} ({@link #LIBRARIES}, {@link #FULL} or a library uid) as "json" or "js".
	 * The bytes come gzipped unless serverGzip is set (the server then compresses them itself).
	 */
	byte[] getShapeFile(boolean serverGzip, String name, String suffix);

	/** The search index of the standard libraries in a locale: word to shape ids, gzipped unless serverGzip. */
	byte[] getShapeIndex(Locale locale, boolean serverGzip);
}
