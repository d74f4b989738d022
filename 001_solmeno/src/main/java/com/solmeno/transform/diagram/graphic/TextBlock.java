/*
 * Holds a text run and its character style in fields that never change, although the style object
 * itself can still be changed through its setters.
 */
package com.solmeno.transform.diagram.graphic;

/**
 * A run of text in one character style.
 */
public class TextBlock {

	private final String text;
	private final TextBlockStyle style;

	public TextBlock(String text, TextBlockStyle style) {
		this.text = text;
		this.style = style;
	}

	public String getText() {
		return text;
	}

	public TextBlockStyle getStyle() {
		return style;
	}
}
