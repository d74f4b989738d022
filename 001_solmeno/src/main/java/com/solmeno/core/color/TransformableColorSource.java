/*
 * Base for colour sources that resolve an untransformed colour and then pass it through their
 * transformation list, each step taking the previous result.
 */
package com.solmeno.core.color;

import com.solmeno.core.color.transformations.ColorTransformation;
import com.solmeno.drawingml.theme.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour source followed by DrawingML colour transformations, applied in the order added.
 */
public abstract class TransformableColorSource implements ColorSource {

	/**
	 * Insertion order is application order, and it matters: a shade followed by a tint gives a
	 * different result from the tint followed by the shade.
	 */
	private final List<ColorTransformation> transformations = new ArrayList<ColorTransformation>();

	public void addTransformation(ColorTransformation transformation) {
		transformations.add(transformation);
	}

	/**
	 * The colour before any transformation; null when it cannot be resolved.
	 */
	protected abstract RgbaColor getUntransformedColor(Theme theme, RgbaColor base);

	@Override
	public RgbaColor getSrgbaColor(Theme theme, RgbaColor base) {
		RgbaColor color = getUntransformedColor(theme, base);
		// An unresolved colour stays null, and no transformation runs.
		if (color != null) {
			for (ColorTransformation transformation : transformations) {
				color = transformation.apply(color);
			}
		}
		return color;
	}
}
