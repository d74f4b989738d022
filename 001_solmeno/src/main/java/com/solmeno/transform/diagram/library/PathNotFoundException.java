/*
 * A checked exception that carries the path with no mapping, both in its message and through
 * getPath.
 */
package com.solmeno.transform.diagram.library;

/**
 * No graphic or metadata is mapped to the path.
 */
public class PathNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String path;

	public PathNotFoundException(String path) {
		super("Path not found: " + path);
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
