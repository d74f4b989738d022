/*
 * Contract for one input format: its MIME type, an inclusive range of format versions, and
 * importDiagram, which reads a stream into a Diagram or fails with ImportException or
 * ImportVersionException.
 */
package com.solmeno.transform.importer;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.Version;
import com.solmeno.transform.VersionConstants;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.util.mime.MimeType;

import java.io.InputStream;

/**
 * Reads one input format into a diagram. The transformer service registers importers by their
 * MIME type.
 */
public interface ImportTransformer {

	MimeType getMimeType();

	/** The oldest version read; by default any. */
	default Version getMinimumSupportedVersion() {
		return VersionConstants.UNKNOWN;
	}

	/** The newest version read; by default any. */
	default Version getMaximumSupportedVersion() {
		return VersionConstants.MAX;
	}

	Diagram importDiagram(InputStream stream, TransformerOptions options) throws ImportException, ImportVersionException;
}
