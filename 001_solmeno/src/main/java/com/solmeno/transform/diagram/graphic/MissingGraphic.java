/*
 * Records the path of a graphic that could not be produced, so the node still holds a graphic.
 */
package com.solmeno.transform.diagram.graphic;

/**
 * Stands in for a graphic that could not be made; the path names what was looked for.
 */
public class MissingGraphic extends Graphic {

	private final String path;

	public MissingGraphic(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
