/*
 * Base for evaluators whose value comes from the document theme. evaluateThemed reads the theme
 * index, looks up that theme, and hands the theme, its format scheme and nine quick-style and
 * variation integers to the subclass's six-argument evaluate. Those integers are read from the
 * context once per call, before the subclass runs. getQuickStyleColorSource turns the quick-style
 * color codes into color sources from the theme's color scheme.
 */
package com.solmeno.transform.visio.v2013.property.evaluation.evaluators;

import com.solmeno.core.color.ColorSource;
import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.drawingml.scheme.FormatScheme;
import com.solmeno.drawingml.theme.Theme;
import com.solmeno.transform.visio.v2013.importer.facade.ThemeFacade;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.types.FillColorPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.FillStylePropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.GeneralPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.LineColorPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.LineStylePropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.TextColorPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.TextStylePropertyTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ThemePropertyEvaluator implements PropertyEvaluator {

    private static final Logger logger = LoggerFactory.getLogger(ThemePropertyEvaluator.class);

    /**
     * Subclass hook, called only from evaluateThemed after a theme facade was found. defaultValue
     * is passed through unchanged for the subclass to return when nothing applies.
     */
    protected abstract Variant evaluate(PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, Theme theme, FormatScheme formatScheme, StyleValueProvider styleValueProvider, Variant defaultValue);

    @Override
    public Variant evaluate(PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, Variant defaultValue) {
        // By default the themed route is always taken; GradientPropertyEvaluator overrides this to
        // test for "Themed" first.
        return evaluateThemed(context, propertyChainTreeRoot, defaultValue);
    }

    protected Variant evaluateThemed(PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, Variant defaultValue) {
        // The theme index is read as a long and narrowed to int. If no theme facade exists for
        // that id, the code logs at debug level and returns defaultValue.
        int themeId = (int)GeneralPropertyTypes.THEME_INDEX.evaluate(context).getLong();
        ThemeFacade themeFacade = context.getProjectFacade().getThemeFacade(themeId);
        if (themeFacade != null) {
            FormatScheme formatScheme = themeFacade.getTheme().getFormatScheme();
            return evaluate(context, propertyChainTreeRoot, themeFacade.getTheme(), formatScheme, buildStyleValues(context), defaultValue);
        }

        logger.debug("Could not resolve themed value. Using default value.");
        return defaultValue;
    }

    /**
     * Codes 0 and 1 map to dark 1 and light 1, codes 2 to 7 to accents 1 to 6 (so 4 gives accent
     * 3), and 8 to the background color. Codes 100 to 103 and 200 to 206 both index the variation
     * color scheme at variationColorIndex, offset by 100 or 200, so 102 and 202 reach the same
     * slot 2. An out-of-range slot is caught and ends like an unknown code: a debug log and a null
     * result.
     */
    protected static ColorSource getQuickStyleColorSource(Theme theme, int colorType, int variationColorIndex) {
        if (colorType == 0) {
            return theme.getColorScheme().getDarkColor1();
        } else if (colorType == 1) {
            return theme.getColorScheme().getLightColor1();
        } else if (colorType == 2) {
            return theme.getColorScheme().getAccentColor1();
        } else if (colorType == 3) {
            return theme.getColorScheme().getAccentColor2();
        } else if (colorType == 4) {
            return theme.getColorScheme().getAccentColor3();
        } else if (colorType == 5) {
            return theme.getColorScheme().getAccentColor4();
        } else if (colorType == 6) {
            return theme.getColorScheme().getAccentColor5();
        } else if (colorType == 7) {
            return theme.getColorScheme().getAccentColor6();
        } else if (colorType == 8) {
            return theme.getColorScheme().getBackgroundColor();
        } else if (colorType >= 100 && colorType <= 103) {
            try {
                return theme.getColorScheme().getVariationColorScheme(variationColorIndex).getColorSource(colorType - 100);
            } catch (IndexOutOfBoundsException ex) { }
        } else if (colorType >= 200 && colorType <= 206) {
            try {
                return theme.getColorScheme().getVariationColorScheme(variationColorIndex).getColorSource(colorType - 200);
            } catch (IndexOutOfBoundsException ex) { }
        }
        logger.debug("Quick style color undocumented value: " + colorType);
        return null;
    }

    /**
     * All nine properties are evaluated up front and captured in final locals, so the provider is
     * a fixed snapshot. Each property is evaluated once per themed call, even if the subclass
     * reads only some of them.
     */
    private static StyleValueProvider buildStyleValues(PropertyContext context) {
        final int quickStyleFillColor = (int) FillColorPropertyTypes.QUICK_STYLE_FILL_COLOR.evaluate(context).getLong();
        final int quickStyleFillMatrix = (int) FillStylePropertyTypes.QUICK_STYLE_FILL_MATRIX.evaluate(context).getLong();
        final int quickStyleLineColor = (int) LineColorPropertyTypes.QUICK_STYLE_LINE_COLOR.evaluate(context).getLong();
        final int quickStyleLineMatrix = (int) LineStylePropertyTypes.QUICK_STYLE_LINE_MATRIX.evaluate(context).getLong();
        // The font color and font matrix values are exposed through the getQuickStyleTextColor and
        // getQuickStyleTextMatrix getters.
        final int quickStyleFontColor = (int) TextColorPropertyTypes.QUICK_STYLE_FONT_COLOR.evaluate(context).getLong();
        final int quickStyleFontMatrix = (int) TextStylePropertyTypes.QUICK_STYLE_FONT_MATRIX.evaluate(context).getLong();
        final int quickStyleVariation = (int) GeneralPropertyTypes.QUICK_STYLE_VARIATION.evaluate(context).getLong();
        final int variationStyleIndex = (int) GeneralPropertyTypes.VARIATION_STYLE_INDEX.evaluate(context).getLong();
        final int variationColorIndex = (int) GeneralPropertyTypes.VARIATION_COLOR_INDEX.evaluate(context).getLong();

        return new StyleValueProvider() {
            @Override
            public int getQuickStyleFillColor() {
                return quickStyleFillColor;
            }

            @Override
            public int getQuickStyleFillMatrix() {
                return quickStyleFillMatrix;
            }

            @Override
            public int getQuickStyleLineColor() {
                return quickStyleLineColor;
            }

            @Override
            public int getQuickStyleLineMatrix() {
                return quickStyleLineMatrix;
            }

            @Override
            public int getQuickStyleTextColor() {
                return quickStyleFontColor;
            }

            @Override
            public int getQuickStyleTextMatrix() {
                return quickStyleFontMatrix;
            }

            @Override
            public int getQuickStyleVariation() {
                return quickStyleVariation;
            }

            @Override
            public int getVariationStyleIndex() {
                return variationStyleIndex;
            }

            @Override
            public int getVariationColorIndex() {
                return variationColorIndex;
            }
        };
    }

    /**
     * Read-only view of the quick-style integer codes. Their meaning comes from consumers such as
     * getQuickStyleColorSource and the fill-matrix ranges in GradientPropertyEvaluator.
     */
    protected interface StyleValueProvider {
        int getQuickStyleFillColor();
        int getQuickStyleFillMatrix();
        int getQuickStyleLineColor();
        int getQuickStyleLineMatrix();
        int getQuickStyleTextColor();
        int getQuickStyleTextMatrix();
        int getQuickStyleVariation();
        int getVariationStyleIndex();
        int getVariationColorIndex();
    }
}
