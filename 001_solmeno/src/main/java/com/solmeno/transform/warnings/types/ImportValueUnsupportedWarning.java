/*
 * Puts the value between the kind and the field in parentheses: ("unit", "Unit", "pt", "X") gives
 * X does not support the unit pt (Unit).
 */
package com.solmeno.transform.warnings.types;

/**
 * An input value the importer does not support.
 */
public class ImportValueUnsupportedWarning extends Warning {

	public ImportValueUnsupportedWarning(String what, String field, Object value, String importerName) {
		super(importerName + " does not support the " + what + " " + value + " (" + field + ")");
	}
}
