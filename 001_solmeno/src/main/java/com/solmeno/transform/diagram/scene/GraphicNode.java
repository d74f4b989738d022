/*
 * A scene node with one graphic that can be replaced and is null until it is set.
 */
package com.solmeno.transform.diagram.scene;

import com.solmeno.transform.diagram.graphic.Graphic;

/**
 * A node that draws a graphic.
 */
public class GraphicNode extends Node {

	private Graphic graphic;

	public Graphic getGraphic() {
		return graphic;
	}

	public void setGraphic(Graphic graphic) {
		this.graphic = graphic;
	}
}
