/*
 * Holds the text layout of a whole box, kept by TextGraphic beside its paragraphs: vertical
 * alignment, middle by default, and four margins. Each margin is a separate zero-pixel UnitValue,
 * so changing one in place never changes another.
 */
package com.solmeno.transform.diagram.graphic;

import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.diagram.VerticalAlignment;

/**
 * The style of a text box: vertical alignment and margins.
 */
public class TextStyle {

	private VerticalAlignment verticalAlignment = VerticalAlignment.middle;
	/**
	 * A margin can be replaced through its setter or changed in place; a margin set in another
	 * unit keeps that unit until it is converted.
	 */
	private UnitValue topMargin = new UnitValue(Unit.pixel);
	private UnitValue bottomMargin = new UnitValue(Unit.pixel);
	private UnitValue leftMargin = new UnitValue(Unit.pixel);
	private UnitValue rightMargin = new UnitValue(Unit.pixel);

	public VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public UnitValue getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(UnitValue topMargin) {
		this.topMargin = topMargin;
	}

	public UnitValue getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(UnitValue bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public UnitValue getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(UnitValue leftMargin) {
		this.leftMargin = leftMargin;
	}

	public UnitValue getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(UnitValue rightMargin) {
		this.rightMargin = rightMargin;
	}
}
