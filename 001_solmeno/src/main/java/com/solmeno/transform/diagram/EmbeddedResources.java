/*
 * Appends graphics and hands out a read-only view of them. Ids are "embedded-" followed by the
 * 1-based position, so the first graphic is "embedded-1" and the third "embedded-3". Graphics are
 * never removed, so ids stay unique within one instance.
 */
package com.solmeno.transform.diagram;

import com.solmeno.transform.util.mime.MimeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The graphics stored with one diagram, in the order they were added.
 */
public class EmbeddedResources {

	private static final String ID_PREFIX = "embedded-";

	private final List<EmbeddedGraphic> resources = new ArrayList<EmbeddedGraphic>();

	/**
	 * Stores the data under a new id, unique within this diagram.
	 */
	public EmbeddedGraphic addResource(MimeType mimeType, String data, BoundingBox boundingBox) {
		// The size is read before the add, so an empty store gives number 1.
		EmbeddedGraphic graphic = new EmbeddedGraphic(ID_PREFIX + (resources.size() + 1), mimeType, data, boundingBox);
		resources.add(graphic);
		return graphic;
	}

	public List<EmbeddedGraphic> getResources() {
		// A read-only view backed by the list, so graphics added later show through it.
		return Collections.unmodifiableList(resources);
	}
}
