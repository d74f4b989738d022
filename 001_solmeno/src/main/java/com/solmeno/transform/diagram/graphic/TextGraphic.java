/*
 * Holds a text box as an ordered list of paragraphs plus a TextStyle for the box. toString
 * flattens it to plain text for callers that need no formatting.
 */
package com.solmeno.transform.diagram.graphic;

import java.util.ArrayList;
import java.util.List;

/**
 * A text box: paragraphs of styled text blocks, with the box's alignment and margins.
 */
public class TextGraphic extends Graphic {

	private final List<TextParagraph> paragraphs = new ArrayList<TextParagraph>();
	private final TextStyle style = new TextStyle();

	public List<TextParagraph> getParagraphs() {
		return paragraphs;
	}

	public TextStyle getStyle() {
		return style;
	}

	/**
	 * The plain text, one line per paragraph; empty when there is no paragraph.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < paragraphs.size(); i++) {
			if (i > 0) {
				// The newline goes only between paragraphs, so a single paragraph gives no line
				// break.
				text.append('\n');
			}
			text.append(paragraphs.get(i));
		}
		return text.toString();
	}
}
