/*
 * Checks that versions compare part by part as numbers, that missing trailing parts count as zero,
 * and that a part that is not a number throws.
 */
package com.solmeno.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumericVersionTest {

	@Test
	public void ordersDottedPartsNumerically() {
		assertTrue(NumericVersion.create("10.0").compareTo(NumericVersion.create("9.5")) > 0);
		assertTrue(NumericVersion.create("14.0").compareTo(NumericVersion.create("14.0.1")) < 0);
		assertEquals(NumericVersion.create("14"), NumericVersion.create("14.0"));
		// Built from 2002 and 10.0, the version compares equal to 10, so the first string takes no
		// part in the order.
		assertEquals(0, NumericVersion.create("2002", "10.0").compareTo(NumericVersion.create("10")));
		assertTrue(VersionConstants.MAX.compareTo(NumericVersion.create("99999.9")) > 0);
		assertTrue(VersionConstants.UNKNOWN.compareTo(NumericVersion.create("0")) < 0);
	}

	@Test(expected = RuntimeException.class)
	public void badStringThrows() {
		NumericVersion.create("14.x");
	}
}
