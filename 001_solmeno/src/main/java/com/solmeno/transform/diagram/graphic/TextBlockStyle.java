/*
 * Holds the character formatting of one text run: colour, optional font family, size, spacing,
 * case and emphasis flags. Size and spacing are UnitValues, so they may arrive in any unit and be
 * converted when they are read.
 */
package com.solmeno.transform.diagram.graphic;

import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;

import java.awt.Color;

/**
 * A character style. The case type is Visio's: 0 as typed, 1 all caps, 2 initial caps.
 */
public class TextBlockStyle {

	private Color color = Color.black;
	private String font;
	/**
	 * 12/72 inch, which is a 12-point size expressed in inches.
	 */
	private UnitValue size = new UnitValue(12.0 / 72.0, Unit.inch);
	/**
	 * Letter spacing and kerning both default to zero pixels.
	 */
	private UnitValue letterSpacing = new UnitValue(Unit.pixel);
	private UnitValue kerning = new UnitValue(Unit.pixel);
	/**
	 * Stored as given, with no range check.
	 */
	private int caseType;
	private boolean bold;
	private boolean italic;
	private boolean underline;

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * The font family, null for the default.
	 */
	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public UnitValue getSize() {
		return size;
	}

	public void setSize(UnitValue size) {
		this.size = size;
	}

	public UnitValue getLetterSpacing() {
		return letterSpacing;
	}

	public void setLetterSpacing(UnitValue letterSpacing) {
		this.letterSpacing = letterSpacing;
	}

	public UnitValue getKerning() {
		return kerning;
	}

	public void setKerning(UnitValue kerning) {
		this.kerning = kerning;
	}

	public int getCaseType() {
		return caseType;
	}

	public void setCaseType(int caseType) {
		this.caseType = caseType;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
}
