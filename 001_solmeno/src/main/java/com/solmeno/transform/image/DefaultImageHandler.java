/*
 * Turns image attributes into a data URL. A value under "embeddedResourceData" that already starts
 * with "data:", in any case, is returned unchanged. Any other value is taken as base64, with its
 * type looked up from "filename" and falling back to APPLICATION_OCTET_STREAM. Missing or empty
 * data throws.
 */
package com.solmeno.transform.image;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.util.mime.MimeType;

import java.util.Map;

/**
 * Finds the data of an image that a diagram names by attributes instead of embedding it. This one
 * knows only embedded data ("embeddedResourceData": a data URL, or base64 of the file named by
 * "filename"); a host that keeps images elsewhere extends it and hands it on as the
 * {@link #OPTION} property of the transformer options.
 */
public class DefaultImageHandler {

	/** The TransformerOptions property holding the image handler to use. */
	public static final String OPTION = "imageHandler";

	/**
	 * The data URL of the image the attributes name.
	 */
	public String createImageUrl(Map<String, String> attributes, TransformerOptions transformerOptions) throws ImageHandlerException {
		String data = attributes.get("embeddedResourceData");
		if (data == null || data.isEmpty()) {
			throw new ImageHandlerException("No image data for " + attributes);
		}
		if (data.regionMatches(true, 0, "data:", 0, 5)) {
			return data;
		}
		MimeType mimeType = MimeType.getByFileName(attributes.get("filename"));
		return "data:" + (mimeType == null ? MimeType.APPLICATION_OCTET_STREAM : mimeType).getContentType() + ";base64," + data;
	}
}
