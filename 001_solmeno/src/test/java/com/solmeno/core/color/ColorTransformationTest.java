/*
 * Checks colour transformations end to end. assertColor turns a six-digit hex string into an
 * SrgbColorSource, adds the transformations in the order given, and compares the resulting colour,
 * converted through ColorAdapter, with the expected RGB.
 */
package com.solmeno.core.color;

import static org.junit.Assert.assertEquals;

import com.solmeno.core.color.transformations.ColorTransformation;
import com.solmeno.core.color.transformations.LuminanceModulation;
import com.solmeno.core.color.transformations.SaturationModulation;
import com.solmeno.core.color.transformations.Shade;
import com.solmeno.core.color.transformations.Tint;
import com.solmeno.transform.visio.v2013.importer.adapter.ColorAdapter;

import org.junit.Test;

public class ColorTransformationTest {

	@Test
	public void shadeAndTintWorkInLinearLightModulationsInHsl() {
		// Half of white (or half-way from black) in linear light is sRGB 188, not 128.
		assertColor(0xBCBCBC, "FFFFFF", new Shade(0.5));
		assertColor(0xBCBCBC, "000000", new Tint(0.5));
		// A saturation modulation of 0 leaves a grey, with all three channels equal.
		assertColor(0x848484, "4472C4", new SaturationModulation(0));
		// "Accent 1, darker 25%" of the Office palette.
		assertColor(0x2F5597, "4472C4", new LuminanceModulation(0.75));
		// Applied in the order added: darkening white first leaves a grey to lighten.
		assertColor(0xE1E1E1, "FFFFFF", new Shade(0.5), new Tint(0.5));
	}

	private static void assertColor(int expectedRgb, String rgb, ColorTransformation... transformations) {
		// Each hex pair parses to 0..255, and the byte cast keeps the bits, so FF becomes -1 as a
		// byte.
		SrgbColorSource source = new SrgbColorSource(new byte[] {
				(byte) Integer.parseInt(rgb.substring(0, 2), 16), (byte) Integer.parseInt(rgb.substring(2, 4), 16), (byte) Integer.parseInt(rgb.substring(4), 16) });
		for (ColorTransformation transformation : transformations) {
			source.addTransformation(transformation);
		}
		// Masking getRGB with 0xFFFFFF drops the alpha byte, and comparing hex strings makes a
		// failure readable.
		assertEquals(Integer.toHexString(expectedRgb), Integer.toHexString(new ColorAdapter().adapt(source.getSrgbaColor(null, null)).getRGB() & 0xFFFFFF));
	}
}
