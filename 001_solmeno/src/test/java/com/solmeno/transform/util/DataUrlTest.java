/*
 * Checks decoding of data URLs, both Base64 and percent-encoded, and the refusal of other schemes.
 */
package com.solmeno.transform.util;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DataUrlTest {

	@Test
	public void decodesBase64AndPercentEncodedPayloads() {
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, new DataUrl("data:image/png;base64,iVBORw==").getBytes());
		// Without ;base64 the payload is percent-decoded, and commas after the first are kept.
		assertArrayEquals("a b,c".getBytes(StandardCharsets.UTF_8), new DataUrl("data:,a%20b,c").getBytes());
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsOtherUrls() {
		new DataUrl("http://localhost/image.png");
	}
}
