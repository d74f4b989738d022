/*
 * Unchecked, so it can be thrown without a throws clause; its message is fixed.
 */
package com.solmeno.core.exceptions;

/** Thrown by a branch that is not supported. */
public class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotImplementedException() {
		super("Not implemented");
	}
}
