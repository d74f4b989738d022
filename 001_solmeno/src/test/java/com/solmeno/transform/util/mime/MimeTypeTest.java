/*
 * Checks lookup of MIME types by content type, file name and extension, and the results for
 * unknown input.
 */
package com.solmeno.transform.util.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MimeTypeTest {

	@Test
	public void findsTypesByContentTypeFileNameAndExtension() {
		assertSame(MimeType.IMAGE_SVG, MimeType.get("image/svg+xml"));
		// Parameters after the semicolon are ignored.
		assertSame(MimeType.SOLMENO_JSON, MimeType.get("application/solmeno+json; charset=UTF-8"));
		// File name extensions match regardless of case.
		assertSame(MimeType.SOLMENO_JSON, MimeType.getByFileName("Plan.SOLMENO"));
		assertSame(MimeType.APPLICATION_VISIO_VSDX, MimeType.getByFileName("plan.vsdx"));
		assertSame(MimeType.IMAGE_PNG, MimeType.getByExtension("png"));
		assertEquals("gon", MimeType.SOLMENO_JSON.getExtensions()[0]);
	}

	@Test
	public void unknownInputGivesNullOrThrows() {
		assertNull(MimeType.get("application/x-unknown"));
		// A null type gives null, as does a file name without an extension.
		assertNull(MimeType.get(null));
		assertNull(MimeType.getByFileName("notes.unknown"));
		assertNull(MimeType.getByFileName("README"));
		try {
			// Unlike the other lookups, an unknown extension throws IllegalArgumentException.
			MimeType.getByExtension("unknown");
			throw new AssertionError("expected an exception");
		}
		catch(IllegalArgumentException expected) {
		}
	}
}
