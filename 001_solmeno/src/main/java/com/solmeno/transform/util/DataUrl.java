/*
 * Parses a data URL string once, in the constructor, and keeps only the decoded payload bytes. The
 * payload after the first comma is read as Base64 when the header ends in ";base64" in any case.
 * Otherwise it is percent-decoded byte by byte.
 */
package com.solmeno.transform.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A decoded data: URL ("data:[type][;base64],payload"). */
public class DataUrl {

	private final byte[] bytes;

	public DataUrl(String dataUrl) {
		int comma = dataUrl == null ? -1 : dataUrl.indexOf(',');
		if(comma < 0 || !dataUrl.regionMatches(true, 0, "data:", 0, 5)) {
			throw new IllegalArgumentException("Not a data URL");
		}
		String payload = dataUrl.substring(comma + 1);
		boolean base64 = dataUrl.substring(0, comma).toLowerCase().endsWith(";base64");
		this.bytes = base64 ? Base64.getMimeDecoder().decode(payload) : percentDecode(payload);
	}

	public byte[] getBytes() {
		return bytes;
	}

	private static byte[] percentDecode(String payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] raw = payload.getBytes(StandardCharsets.UTF_8);
		for(int i = 0; i < raw.length; i++) {
			// A "%" with fewer than two characters after it is copied as is. Two non-hex
			// characters after it make parseInt throw NumberFormatException.
			if(raw[i] == '%' && i + 2 < raw.length) {
				out.write(Integer.parseInt(new String(raw, i + 1, 2, StandardCharsets.US_ASCII), 16));
				i += 2;
			}
			else {
				out.write(raw[i]);
			}
		}
		return out.toByteArray();
	}
}
