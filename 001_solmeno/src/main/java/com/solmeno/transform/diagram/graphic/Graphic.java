/*
 * Gives every kind of drawable graphic one Properties object holding a bounding box and an
 * optional type string. The Properties instance is made with the graphic and never replaced, so
 * callers change it through getProperties.
 */
package com.solmeno.transform.diagram.graphic;

import com.solmeno.transform.diagram.BoundingBox;

/**
 * What a graphic node draws. Its properties hold the bounding box and the type: the library shape
 * the graphic stands for, or the id of an embedded resource holding its drawing.
 */
public abstract class Graphic {

	public static class Properties {
		private BoundingBox boundingBox = new BoundingBox();
		private String type;

		public BoundingBox getBoundingBox() {
			return boundingBox;
		}

		public void setBoundingBox(BoundingBox boundingBox) {
			this.boundingBox = boundingBox;
		}

		/**
		 * The type, null when none is set.
		 */
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	private final Properties properties = new Properties();

	public Properties getProperties() {
		return properties;
	}
}
