/*
 * Lists the text color properties: the resolved text color and the quick-style font color index.
 * COLOR wraps a theme-aware evaluator in a ColorPropertyEvaluator. The theme part picks the
 * quick-style text color source from the theme, using the style's quick-style text color and
 * variation color index. It converts that source to sRGBA and then applies the quick-style
 * variation through ThemeEvaluationUtils. QUICK_STYLE_FONT_COLOR is a plain index with no theme
 * lookup. Both are resolved through PropertyEvaluationUtils.evaluate with only a context.
 */
package com.solmeno.transform.visio.v2013.property.types;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.drawingml.scheme.FormatScheme;
import com.solmeno.drawingml.theme.Theme;
import com.solmeno.transform.visio.v2013.model.PropertyType;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluationUtils;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.ThemeEvaluationUtils;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.ColorPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.IndexPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.ThemePropertyEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum TextColorPropertyTypes implements PropertyType {

	/**
	 * The default is opaque black. The anonymous ThemePropertyEvaluator supplies the theme-derived
	 * color that the ColorPropertyEvaluator wraps.
	 */
	COLOR("Color", Variant.custom(new RgbaColor(0.0, 0.0, 0.0, 1.0)), new ColorPropertyEvaluator(new ThemePropertyEvaluator() {
		@Override
		protected Variant evaluate(final PropertyContext context,
				final TreeNode<PropertyChain> propertyChainTreeRoot, final Theme theme,
				final FormatScheme formatScheme, final StyleValueProvider styleValueProvider,
				final Variant defaultValue)
		{
			// Find color from quick-style color
			RgbaColor textColor = getQuickStyleColorSource(theme, styleValueProvider.getQuickStyleTextColor(),
					styleValueProvider.getVariationColorIndex())
							.getSrgbaColor(theme, null);
			// Apply font color variation
			textColor = ThemeEvaluationUtils.applyQuickStyleVariationToTextColor(context, textColor,
					styleValueProvider.getQuickStyleVariation());
			// The result is wrapped with Variant.custom, the same kind of variant as the RgbaColor
			// default above.
			return Variant.custom(textColor);
		}
	})),
	/**
	 * The default of -1 is a sentinel index outside the usual non-negative range.
	 */
	QUICK_STYLE_FONT_COLOR("QuickStyleFontColor", new Variant(-1L), IndexPropertyEvaluator.NO_THEME);

	private static final Logger logger = LoggerFactory.getLogger(TextColorPropertyTypes.class);

	private final String name;
	private final Variant defaultValue;
	private final PropertyEvaluator evaluator;

	private TextColorPropertyTypes(final String name, final Variant defaultValue,
			final PropertyEvaluator evaluator)
	{
		this.defaultValue = defaultValue;
		this.evaluator = evaluator;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Variant getDefaultValue() {
		return defaultValue;
	}

	@Override
	public PropertyEvaluator getEvaluator() {
		return evaluator;
	}

	/**
	 * Only the context is passed, so PropertyEvaluationUtils chooses the tree to evaluate against.
	 */
	public Variant evaluate(final PropertyContext context) {
		return PropertyEvaluationUtils.evaluate(context, this);
	}

	@Override
	public String toString() {
		return name;
	}
}
