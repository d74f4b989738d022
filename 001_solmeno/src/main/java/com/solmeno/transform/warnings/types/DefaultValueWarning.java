/*
 * Builds the message from the two strings as given: ("fill", "0") gives The fill defaults to 0.
 */
package com.solmeno.transform.warnings.types;

/**
 * A default value was used in place of one that could not be read.
 */
public class DefaultValueWarning extends Warning {

	public DefaultValueWarning(String property, String defaultValue) {
		super("The " + property + " defaults to " + defaultValue);
	}
}
