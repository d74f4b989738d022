/*
 * Groups text blocks under one paragraph style; callers append blocks through the live list that
 * getTextBlocks returns.
 */
package com.solmeno.transform.diagram.graphic;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of text made of blocks that each have their own character style.
 */
public class TextParagraph {

	private final TextParagraphStyle style;
	private final List<TextBlock> textBlocks = new ArrayList<TextBlock>();

	public TextParagraph(TextParagraphStyle style) {
		this.style = style;
	}

	public TextParagraphStyle getStyle() {
		return style;
	}

	public List<TextBlock> getTextBlocks() {
		return textBlocks;
	}

	/**
	 * The blocks' text joined.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (TextBlock block : textBlocks) {
			// Blocks are joined with no separator, so any spacing must be inside a block's text.
			text.append(block.getText());
		}
		return text.toString();
	}
}
