/*
 * Unchecked exception carrying only a message, with no cause or other state.
 */
package com.solmeno.plugin.confluence.exception;

public class SolmenoAuthorizationException extends RuntimeException {
	public SolmenoAuthorizationException(String message) {
		super(message);
	}
}
