/*
 * Checked failure of an import, carrying a message, a cause or both; DiagramBuilder wraps a
 * missing mapping graphic in one.
 */
package com.solmeno.transform.importer;

/** An import that failed. */
public class ImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImportException(String message) {
		super(message);
	}

	public ImportException(Throwable cause) {
		super(cause);
	}

	public ImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
