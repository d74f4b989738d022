package com.solmeno.transform.importer;

import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.Version;
import com.solmeno.transform.diagram.Diagram;
import com.solmeno.transform.util.mime.MimeType;

import java.io.InputStream;

/**
 * Reads one input format into a diagram. The transformer service registers importers by their
 * MIME type.
 */
public interface ImportTransformer {

	MimeType getMimeType();

	Version getMinimumSupportedVersion();

	Version getMaximumSupportedVersion();

	Diagram importDiagram(InputStream stream, TransformerOptions options) throws ImportException, ImportVersionException;
}
