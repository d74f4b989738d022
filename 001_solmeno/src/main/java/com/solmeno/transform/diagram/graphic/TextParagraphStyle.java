/*
 * Layout for one paragraph: horizontal alignment, centred by default, and a bullet flag, off by
 * default.
 */
package com.solmeno.transform.diagram.graphic;

import com.solmeno.transform.diagram.HorizontalAlignment;

/**
 * A paragraph style: alignment and bullet.
 */
public class TextParagraphStyle {

	private HorizontalAlignment alignment = HorizontalAlignment.center;
	private boolean bullet;

	public HorizontalAlignment getAlignment() {
		return alignment;
	}

	public void setAlignment(HorizontalAlignment alignment) {
		this.alignment = alignment;
	}

	public boolean isBullet() {
		return bullet;
	}

	public void setBullet(boolean bullet) {
		this.bullet = bullet;
	}
}
