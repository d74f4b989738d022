/*
 * Appends the path held by the exception, in parentheses, to the message. The exception must not
 * be null, since getPath is called on it.
 */
package com.solmeno.transform.warnings.types;

import com.solmeno.transform.diagram.library.PathNotFoundException;

/**
 * No mapping was found for a path; a stand-in was used.
 */
public class PathNotFoundWarning extends Warning {

	public PathNotFoundWarning(String message, PathNotFoundException exception) {
		super(message + " (" + exception.getPath() + ")");
	}
}
