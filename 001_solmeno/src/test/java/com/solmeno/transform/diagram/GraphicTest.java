/*
 * Checks that image data sniffs its MimeType from the leading bytes of its source, giving null
 * before a source is set and for unknown bytes. It also checks that a TextGraphic prints its
 * paragraphs joined by newlines.
 */
package com.solmeno.transform.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solmeno.transform.diagram.graphic.ImageGraphic;
import com.solmeno.transform.diagram.graphic.TextBlock;
import com.solmeno.transform.diagram.graphic.TextBlockStyle;
import com.solmeno.transform.diagram.graphic.TextGraphic;
import com.solmeno.transform.diagram.graphic.TextParagraph;
import com.solmeno.transform.diagram.graphic.TextParagraphStyle;
import com.solmeno.transform.util.mime.MimeType;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class GraphicTest {

	@Test
	public void imageTypeIsReadFromTheBytes() {
		ImageGraphic image = new ImageGraphic();
		assertNull(image.getImageData().getMimeType());
		image.getImageData().setSource(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// assertSame requires the shared MimeType constant, not just an equal value.
		assertSame(MimeType.IMAGE_PNG, image.getImageData().getMimeType());
		image.getImageData().setSource(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0 });
		assertSame(MimeType.IMAGE_JPEG, image.getImageData().getMimeType());
		// SVG is recognised from its text even behind an XML declaration.
		image.getImageData().setSource("<?xml version=\"1.0\"?><svg xmlns=\"http://www.w3.org/2000/svg\"/>".getBytes(StandardCharsets.UTF_8));
		assertSame(MimeType.IMAGE_SVG, image.getImageData().getMimeType());
		image.getImageData().setSource(new byte[] { 1, 2, 3, 4 });
		assertNull(image.getImageData().getMimeType());
	}

	@Test
	public void textIsTheParagraphsOnePerLine() {
		TextGraphic text = new TextGraphic();
		// A graphic with no paragraphs prints as the empty string.
		assertEquals("", text.toString());
		TextParagraph first = new TextParagraph(new TextParagraphStyle());
		first.getTextBlocks().add(new TextBlock("Hello ", new TextBlockStyle()));
		first.getTextBlocks().add(new TextBlock("world", new TextBlockStyle()));
		text.getParagraphs().add(first);
		text.getParagraphs().add(new TextParagraph(new TextParagraphStyle()));
		// Blocks in a paragraph join with nothing between them. The empty second paragraph adds
		// only the newline that separates it, giving one trailing newline.
		assertEquals("Hello world\n", text.toString());
	}
}
