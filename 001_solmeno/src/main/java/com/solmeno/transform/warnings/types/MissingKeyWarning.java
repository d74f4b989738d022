/*
 * Appends the key in parentheses to the given message, so a null key reads (key null).
 */
package com.solmeno.transform.warnings.types;

/**
 * A key the input refers to is not defined in it.
 */
public class MissingKeyWarning extends Warning {

	public MissingKeyWarning(String message, String key) {
		super(message + " (key " + key + ")");
	}
}
