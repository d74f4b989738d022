/*
 * Holds one stored graphic's id, MIME type, data text and bounding box, all fixed at construction.
 * The bounding box is kept by reference, not copied, so changes made through the caller's
 * reference show here.
 */
package com.solmeno.transform.diagram;

import com.solmeno.transform.util.mime.MimeType;

/**
 * A graphic stored with the diagram, such as the SVG of a custom shape. Graphics refer to it by
 * its id as their type.
 */
public class EmbeddedGraphic {

	private final String id;
	private final MimeType mimeType;
	private final String data;
	private final BoundingBox boundingBox;

	public EmbeddedGraphic(String id, MimeType mimeType, String data, BoundingBox boundingBox) {
		this.id = id;
		this.mimeType = mimeType;
		this.data = data;
		this.boundingBox = boundingBox;
	}

	public String getId() {
		return id;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public String getData() {
		return data;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}
}
