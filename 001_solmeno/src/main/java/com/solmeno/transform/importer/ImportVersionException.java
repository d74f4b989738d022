/*
 * Thrown by VersionImporterManager when no registered range holds the version; the message appends
 * the version's string form.
 */
package com.solmeno.transform.importer;

import com.solmeno.transform.Version;

/** An input whose format version no registered importer supports. */
public class ImportVersionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImportVersionException(Version version) {
		super("Unsupported version: " + version);
	}
}
