/*
 * Pairs an image's raw bytes with a ShapeStyle for its frame and an optional file name. The MIME
 * type is not stored but read from the bytes on every call, so replacing the source changes it.
 */
package com.solmeno.transform.diagram.graphic;

import com.solmeno.transform.util.mime.MimeType;

import java.nio.charset.StandardCharsets;

/**
 * A raster or vector image with its frame style. The image's MIME type is read from its bytes.
 */
public class ImageGraphic extends Graphic {

	public static class ImageData {
		private byte[] source;

		public byte[] getSource() {
			return source;
		}

		public void setSource(byte[] source) {
			this.source = source;
		}

		/**
		 * The type the bytes start with, or null when no data is set or the type is not known.
		 */
		public MimeType getMimeType() {
			// Fewer than four bytes cannot hold any of the signatures checked below, so they give
			// null.
			if (source == null || source.length < 4) {
				return null;
			}
			if ((source[0] & 0xFF) == 0x89 && source[1] == 'P' && source[2] == 'N' && source[3] == 'G') {
				return MimeType.IMAGE_PNG;
			}
			if ((source[0] & 0xFF) == 0xFF && (source[1] & 0xFF) == 0xD8 && (source[2] & 0xFF) == 0xFF) {
				return MimeType.IMAGE_JPEG;
			}
			if (source[0] == 'G' && source[1] == 'I' && source[2] == 'F' && source[3] == '8') {
				return MimeType.IMAGE_GIF;
			}
			if (source[0] == 'B' && source[1] == 'M') {
				return MimeType.IMAGE_BMP;
			}
			// Only the first 512 bytes are decoded and trimmed, so an SVG is recognised only when
			// its svg tag appears within that window.
			String start = new String(source, 0, Math.min(source.length, 512), StandardCharsets.UTF_8).trim();
			if ((start.startsWith("<?xml") || start.startsWith("<svg")) && start.contains("<svg")) {
				return MimeType.IMAGE_SVG;
			}
			return null;
		}
	}

	private final ShapeStyle style = new ShapeStyle();
	private final ImageData imageData = new ImageData();
	private String fileName;

	public ShapeStyle getStyle() {
		return style;
	}

	public ImageData getImageData() {
		return imageData;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
