/*
 * Checks that parsing drops invalid declarations and that the written form parses back to itself.
 */
package com.solmeno.transform.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CssStyleTest {

	@Test
	public void keepsValidDeclarationsAndWritesThemBack() {
		String css = CssStyle.parse("color: red; font-family: 'A;B', serif; bad; width:; 1x: 2; /* note */ FONT-SIZE:12px; color: blue").toString();
		assertEquals("color:blue;font-family:'A;B', serif;font-size:12px", css);
		assertEquals(css, CssStyle.parse(css).toString());
		// An unclosed quote leaves no declaration.
		assertEquals("", CssStyle.parse("background: url(\"a;b").toString());
	}
}
