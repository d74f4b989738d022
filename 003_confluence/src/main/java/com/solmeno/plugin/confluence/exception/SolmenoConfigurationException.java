/*
 * Unchecked exception taking a message, a cause, or both; the cause-only form takes its message
 * from the cause.
 */
package com.solmeno.plugin.confluence.exception;

public class SolmenoConfigurationException extends RuntimeException {

	public SolmenoConfigurationException(String s) {
		super(s);
	}
	
	public SolmenoConfigurationException(String s, Throwable e) {
		super(s, e);
	}
	
	public SolmenoConfigurationException(Throwable cause) {
		super(cause);
	}
}
