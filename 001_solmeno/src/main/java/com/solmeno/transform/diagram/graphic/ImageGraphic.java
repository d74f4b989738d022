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
			String contentType = sniff(source);
			return contentType == null ? null : MimeType.get(contentType);
		}

		private static String sniff(byte[] data) {
			if (data == null || data.length < 4) {
				return null;
			}
			if ((data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
				return "image/png";
			}
			if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF) {
				return "image/jpeg";
			}
			if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
				return "image/gif";
			}
			if (data[0] == 'B' && data[1] == 'M') {
				return "image/bmp";
			}
			String start = new String(data, 0, Math.min(data.length, 512), StandardCharsets.UTF_8).trim();
			if ((start.startsWith("<?xml") || start.startsWith("<svg")) && start.contains("<svg")) {
				return "image/svg+xml";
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
