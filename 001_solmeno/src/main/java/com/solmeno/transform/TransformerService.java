/*
 * Contract for converting a diagram stream of one MIME type into another. Importers are registered
 * per input type, and the registered types tell callers what can be read. The second transform
 * overload also takes the conversion's TransformerOptions. The declared exceptions distinguish an
 * unsupported source version, a failed import and a failed export.
 */
package com.solmeno.transform;

import com.solmeno.transform.exporter.ExportException;
import com.solmeno.transform.importer.ImportException;
import com.solmeno.transform.importer.ImportTransformer;
import com.solmeno.transform.importer.ImportVersionException;
import com.solmeno.transform.util.mime.MimeType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * Converts diagrams between formats: registered importers read foreign formats, and the service
 * writes the requested output type.
 */
public interface TransformerService {

	/**
	 * Registers an importer for its MIME type, replacing any earlier one for that type.
	 */
	void register(ImportTransformer importTransformer);

	/**
	 * The input types that currently have a registered importer.
	 */
	Set<MimeType> getRegisteredImportMimeTypes();

	/**
	 * ImportVersionException is declared apart from ImportException, so callers can handle an
	 * unreadable format version separately from other read failures.
	 */
	void transform(InputStream input, MimeType inputMimeType, OutputStream output, MimeType outputMimeType)
			throws ImportVersionException, ImportException, ExportException, IOException;

	void transform(InputStream input, MimeType inputMimeType, OutputStream output, MimeType outputMimeType, TransformerOptions options)
			throws ImportVersionException, ImportException, ExportException, IOException;
}
