/*
 * Checked exception that createImageUrl throws when the attributes carry no image data.
 */
package com.solmeno.transform.image;

/** An image whose data could not be found. */
public class ImageHandlerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImageHandlerException(String message) {
		super(message);
	}
}
