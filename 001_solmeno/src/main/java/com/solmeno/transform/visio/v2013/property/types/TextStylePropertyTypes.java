/*
 * Resolves the text font name and the quick-style font matrix index. FONT_NAME reads the style's
 * quick-style text matrix value and branches on it. A value of 0 defers to style 0 of the
 * document. Values 1 to 6 and 100 to 103 can select the theme's major Latin typeface. Any other
 * value is logged at debug level and falls back to the default. QUICK_STYLE_FONT_MATRIX is a plain
 * index with no theme lookup.
 */
package com.solmeno.transform.visio.v2013.property.types;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.drawingml.scheme.FormatScheme;
import com.solmeno.drawingml.theme.Theme;
import com.solmeno.transform.visio.v2013.model.PropertyType;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluationUtils;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.IndexPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.StringPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.ThemePropertyEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum TextStylePropertyTypes implements PropertyType {

	FONT_NAME("Font", Variant.NULL, new StringPropertyEvaluator(new ThemePropertyEvaluator() {
		@Override
		public Variant evaluate(final PropertyContext context,
				final TreeNode<PropertyChain> propertyChainTreeRoot, final Theme theme,
				final FormatScheme formatScheme, final StyleValueProvider styleValueProvider,
				final Variant defaultValue)
		{
			// -1 means "no theme font" and survives unless one of the branches below sets a
			// non-negative index.
			int fontIndex = -1;
			final int fontMatrixIndex = styleValueProvider.getQuickStyleTextMatrix();

			// Matrix 0 re-runs the whole FONT_NAME evaluation against the style facade of style 0,
			// so the font comes from that style rather than from the theme.
			if (fontMatrixIndex == 0) {
				// 0: take the font from style 0 of the document.
				return FONT_NAME.evaluate(
						context.getProjectFacade().getStyleFacade(0));
			} else if (fontMatrixIndex < 1 || fontMatrixIndex > 6) {
				// The QUICK_STYLE_FONT_MATRIX default of -1 lands here: it is outside 1 to 6 and
				// outside 100 to 103, so it logs and leaves fontIndex at -1, and the default is
				// returned.
				if (fontMatrixIndex < 100 || fontMatrixIndex > 103) {
					logger.debug("QuickStyleFontMatrix undocumented value.");
				} else {
					// Values 100 to 103 map to variation font slots 0 to 3; for example, 101 reads
					// getFontIndex(1). A stored 0 becomes -1 after the subtraction and leads to
					// the default.
					fontIndex = theme.getVariationStyleScheme(styleValueProvider.getVariationStyleIndex())
							.getFontIndex(fontMatrixIndex - 100) - 1;
				}
			} else {
				// Values 1 to 6 become 0 to 5; for example, 3 gives fontIndex 2.
				fontIndex = fontMatrixIndex - 1;
			}

			// The index only decides between the theme font and the default. Any non-negative
			// value returns the same major-font Latin typeface.
			if (fontIndex >= 0) {
				return new Variant(theme.getFontScheme().getMajorFontSet().getLatinTypeface());
			}
			return defaultValue;
		}
	})),
	/**
	 * The default of -1 falls outside both documented ranges handled by FONT_NAME.
	 */
	QUICK_STYLE_FONT_MATRIX("QuickStyleFontMatrix", new Variant(-1L), IndexPropertyEvaluator.NO_THEME);

	private static final Logger logger = LoggerFactory.getLogger(TextStylePropertyTypes.class);

	private final String name;
	private final Variant defaultValue;
	private final PropertyEvaluator evaluator;

	private TextStylePropertyTypes(final String name, final Variant defaultValue,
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

	public Variant evaluate(final PropertyContext context) {
		return PropertyEvaluationUtils.evaluate(context, this);
	}

	@Override
	public String toString() {
		return name;
	}
}
