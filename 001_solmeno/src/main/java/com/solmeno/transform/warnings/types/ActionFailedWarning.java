/*
 * Keeps the Throwable behind a failed step next to the warning message.
 */
package com.solmeno.transform.warnings.types;

/**
 * A step of the conversion failed and was skipped.
 */
public class ActionFailedWarning extends Warning {

	private final Throwable cause;

	public ActionFailedWarning(Throwable cause) {
		// String.valueOf turns a null message into the text null, while a null cause throws here.
		this(String.valueOf(cause.getMessage()), cause);
	}

	public ActionFailedWarning(String message, Throwable cause) {
		super(message);
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}
}
