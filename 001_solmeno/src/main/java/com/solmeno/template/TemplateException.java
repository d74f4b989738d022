/*
 * Carries an HTTP status in an unchecked exception, so JAX-RS answers template failures with that
 * status.
 */
package com.solmeno.template;

import javax.ws.rs.WebApplicationException;

/** A template request that failed, with the HTTP status to answer. */
public class TemplateException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public TemplateException(int status, String message) {
		super(message, status);
	}
}
