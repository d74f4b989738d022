/*
 * Maps between content types, file extensions and a fixed set of enum constants. Lookups scan
 * values() in declaration order and return the first match, so an extension listed twice would
 * resolve to the earlier constant. Constants with no extensions, such as APPLICATION_OCTET_STREAM,
 * can be found only by content type. Both content types and extensions are compared in lower case.
 */
package com.solmeno.transform.util.mime;

import java.util.Locale;

/**
 * The MIME types the transformers know. One instance per type, so they may be compared with ==.
 * Extensions carry no dot; the first one is the one used to name files.
 */
public enum MimeType {

	SOLMENO_JSON("application/solmeno+json", "gon", "solmeno"),
	SOLMENO_XML("application/solmeno+xml", "gxml"),
	APPLICATION_VISIO_VDX("application/vnd.visio", "vdx"),
	APPLICATION_VISIO_VSDX("application/vnd.ms-visio.drawing", "vsdx"),
	APPLICATION_DRAWIO("application/vnd.jgraph.mxfile", "drawio", "mxfile", "xml"),
	APPLICATION_LUCIDCHART("application/vnd.lucid.confluence-onprem"),
	TEXT_MERMAID("text/vnd.mermaid", "mmd", "mermaid"),
	APPLICATION_OCTET_STREAM("application/octet-stream"),
	IMAGE_PNG("image/png", "png"),
	IMAGE_JPEG("image/jpeg", "jpg", "jpeg"),
	IMAGE_GIF("image/gif", "gif"),
	IMAGE_BMP("image/bmp", "bmp"),
	IMAGE_SVG("image/svg+xml", "svg"),
	TEXT_HTML_MAP("text/x-html-map"),
	TEXT_PLAIN("text/plain", "txt");

	private final String contentType;
	private final String[] extensions;

	MimeType(String contentType, String... extensions) {
		this.contentType = contentType;
		this.extensions = extensions;
	}

	public String getContentType() {
		return contentType;
	}

	public String[] getExtensions() {
		// Cloned so that callers cannot change the array the lookups scan.
		return extensions.clone();
	}

	/** The type of a content type (parameters and case ignored), or null when unknown. */
	public static MimeType get(String contentType) {
		if(contentType == null) {
			return null;
		}
		// Drops parameters and case, so "Image/PNG; q=1" becomes "image/png" and matches
		// IMAGE_PNG.
		String type = contentType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
		for(MimeType mimeType : values()) {
			if(mimeType.contentType.equals(type)) {
				return mimeType;
			}
		}
		return null;
	}

	/** The type of a file name's extension, or null when the name has no known extension. */
	public static MimeType getByFileName(String fileName) {
		if(fileName == null || fileName.lastIndexOf('.') < 0) {
			return null;
		}
		// Only the text after the last dot counts: "a.tar.PNG" looks up "PNG". A name ending in a
		// dot looks up an empty extension and gets null.
		return find(fileName.substring(fileName.lastIndexOf('.') + 1));
	}

	/** The type of an extension (with or without its dot); an unknown one throws. */
	public static MimeType getByExtension(String extension) {
		MimeType mimeType = extension == null ? null : find(extension.startsWith(".") ? extension.substring(1) : extension);
		if(mimeType == null) {
			throw new IllegalArgumentException("Unknown extension: " + extension);
		}
		return mimeType;
	}

	private static MimeType find(String extension) {
		// Lower-cased with the root locale, so a match does not depend on the default locale;
		// "JPEG" finds IMAGE_JPEG.
		String ext = extension.toLowerCase(Locale.ROOT);
		for(MimeType mimeType : values()) {
			for(String candidate : mimeType.extensions) {
				if(candidate.equals(ext)) {
					return mimeType;
				}
			}
		}
		return null;
	}
}
