/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.solmeno.plugin.confluence.exception;

public class ObjectNotFoundException extends RuntimeException {

	public ObjectNotFoundException(String s) {
		super(s);
	}
}
