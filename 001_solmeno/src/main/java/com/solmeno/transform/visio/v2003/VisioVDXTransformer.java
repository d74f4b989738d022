/*
 * Gives the VDX importers their common MIME type and display name; subclasses supply the rest of
 * ImportTransformer.
 */
package com.solmeno.transform.visio.v2003;

import com.solmeno.transform.importer.ImportTransformer;
import com.solmeno.transform.util.mime.MimeType;

/**
 * The shared identity of the Visio 2003-2010 XML drawing (.vdx) importers.
 */
public abstract class VisioVDXTransformer implements ImportTransformer {

	private static final String DISPLAY_NAME = "Visio VDX";

	@Override
	public MimeType getMimeType() {
		return MimeType.APPLICATION_VISIO_VDX;
	}

	/**
	 * The name warnings give for this importer.
	 */
	public String getDisplayName() {
		return DISPLAY_NAME;
	}
}
