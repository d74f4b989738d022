/*
 * Resolves a scheme colour slot by picking the matching entry of the theme's colour scheme and
 * resolving that entry in turn. The superclass then applies this slot's own transformations.
 */
package com.solmeno.core.color;

import com.solmeno.drawingml.scheme.ColorScheme;
import com.solmeno.drawingml.theme.Theme;

import org.openxmlformats.schemas.drawingml._2006.main.STSchemeColorVal;

/**
 * A slot of the theme's colour scheme. The placeholder slot (phClr) takes the base colour.
 */
public class SchemeColorSource extends TransformableColorSource {

	private final STSchemeColorVal value;

	public SchemeColorSource(STSchemeColorVal value) {
		this.value = value;
	}

	@Override
	protected RgbaColor getUntransformedColor(Theme theme, RgbaColor base) {
		// The placeholder takes the caller's base colour unchanged, and a null base makes the
		// whole result null.
		if (value == STSchemeColorVal.PH_CLR) {
			return base;
		}
		ColorSource source = getSchemeColor(theme.getColorScheme());
		// A missing scheme entry gives null rather than an exception.
		return source == null ? null : source.getSrgbaColor(theme, base);
	}

	private ColorSource getSchemeColor(ColorScheme scheme) {
		// bg1 and tx1 read the same entries as lt1 and dk1, and bg2 and tx2 likewise read lt2 and
		// dk2.
		switch (value) {
			case BG_1:
			case LT_1:
				return scheme.getLightColor1();
			case TX_1:
			case DK_1:
				return scheme.getDarkColor1();
			case BG_2:
			case LT_2:
				return scheme.getLightColor2();
			case TX_2:
			case DK_2:
				return scheme.getDarkColor2();
			case ACCENT_1:
				return scheme.getAccentColor1();
			case ACCENT_2:
				return scheme.getAccentColor2();
			case ACCENT_3:
				return scheme.getAccentColor3();
			case ACCENT_4:
				return scheme.getAccentColor4();
			case ACCENT_5:
				return scheme.getAccentColor5();
			case ACCENT_6:
				return scheme.getAccentColor6();
			case HLINK:
				return scheme.getHlinkColor();
			case FOL_HLINK:
				return scheme.getFolHlinkColor();
			// Unmapped values yield null.
			default:
				return null;
		}
	}
}
