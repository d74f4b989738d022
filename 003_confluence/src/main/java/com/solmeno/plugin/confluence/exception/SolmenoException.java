/*
 * Unchecked exception that can carry a numeric error code beside a message or cause; the code
 * stays zero unless one of the two code-taking constructors sets it.
 */
package com.solmeno.plugin.confluence.exception;

public class SolmenoException extends RuntimeException {
	
	public static final long serialVersionUID = 1L;
	
	// Our error code that we have predetermined to use here.
	private int _errorCode;

	public SolmenoException() {
		super();
	}
	
	public SolmenoException(Throwable cause) {
		super(cause);
	}

	public SolmenoException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public SolmenoException(String msg) {
		super(msg);
	}
	
	/**
	 * Leaves the message null, so getUserMessage returns null here.
	 */
	public SolmenoException(int errorCode){
		_errorCode = errorCode;
	}
	
	public SolmenoException(String msg, int errorCode) {
		super(msg);
		_errorCode = errorCode;
	}
	
	public String getUserMessage() {
		return super.getMessage();
	}
}
