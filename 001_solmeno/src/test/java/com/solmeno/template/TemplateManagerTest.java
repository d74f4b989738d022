/*
 * Checks DefaultTemplateManager once a DefaultTemplateInitializer has been built on it. The
 * initializer is not kept, so its constructor alone must register the shipped templates.
 */
package com.solmeno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class TemplateManagerTest {

	private final TemplateManager manager = new DefaultTemplateManager();

	public TemplateManagerTest() {
		new DefaultTemplateInitializer(manager);
	}

	@Test
	public void servesTheContentAndPreviewOfAShippedTemplate() throws IOException {
		String content = manager.getTemplateContent("basic-flowchart");
		assertTrue(content.startsWith("{"));
		// Only the first 200 characters are searched, so the content type must appear near the
		// start; shorter content would throw.
		assertTrue(content.substring(0, 200).contains("application/solmeno+json"));
		assertEquals(400, ImageIO.read(manager.getPreviewImage("basic-flowchart")).getWidth());
		assertTrue(manager.getTemplateIds().contains("basic-flowchart"));
	}

	@Test
	public void aMissingTemplateIsA404() {
		// A missing preview gives null, but missing content throws a TemplateException whose
		// response carries status 404.
		assertNull(manager.getPreviewImage("missing"));
		try {
			manager.getTemplateContent("missing");
			fail();
		}
		catch(TemplateException e) {
			assertEquals(404, e.getResponse().getStatus());
		}
	}
}
