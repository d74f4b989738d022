/*
 * A checked export failure, made from a message or wrapping the exception that caused it.
 */
package com.solmeno.transform.exporter;

/** An export that failed. */
public class ExportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExportException(String message) {
		super(message);
	}

	public ExportException(Throwable cause) {
		super(cause);
	}
}
