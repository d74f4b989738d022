/*
 * Declares the line style cells: arrows, caps, pattern, transparencies, rounding, gradient, weight
 * and the quick-style line matrix. Most constants use NO_THEME integer or double evaluators.
 * LINE_WEIGHT wraps a theme callback that turns the quick-style line matrix into a format scheme
 * line style and converts its width from points to inches. evaluate passes the constant to
 * PropertyEvaluationUtils, which reads its name, default and evaluator.
 */
package com.solmeno.transform.visio.v2013.property.types;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.drawingml.scheme.FormatScheme;
import com.solmeno.drawingml.style.LineStyle;
import com.solmeno.drawingml.theme.Theme;
import com.solmeno.transform.visio.v2013.model.PropertyType;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluationUtils;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.DoublePropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.IntegerPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.ThemePropertyEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum LineStylePropertyTypes implements PropertyType
{
    ARROW_BEGIN("BeginArrow", new Variant(-1L), IntegerPropertyEvaluator.NO_THEME),
    ARROW_END("EndArrow", new Variant(-1L), IntegerPropertyEvaluator.NO_THEME),
    COLOR_TRANSPARENCY("ColorTrans", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    CORNER_RADIUS("Rounding", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * The line cap is an integer code defaulting to -1.
     */
    LINE_CAP("LineCap", new Variant(-1L), IntegerPropertyEvaluator.NO_THEME),
    LINE_GRADIENT("LineGradient", Variant.NULL, null),
    /**
     * The line pattern defaults to 1, unlike the -1 defaults of the other integer cells here.
     */
    LINE_PATTERN("LinePattern", new Variant(1L), IntegerPropertyEvaluator.NO_THEME),
    /**
     * LineColorTrans and ColorTrans are distinct cells, both doubles defaulting to 0.
     */
    LINE_TRANSPARENCY("LineColorTrans", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * The line weight is a double in inches; its theme callback replaces the 0 default when a line
     * style is found.
     */
    LINE_WEIGHT("LineWeight", new Variant(0d), new DoublePropertyEvaluator(new ThemePropertyEvaluator()
    {
        @Override
        protected Variant evaluate(final PropertyContext context,
                                   final TreeNode<PropertyChain> propertyChainTreeRoot,
                                   final Theme theme,
                                   final FormatScheme formatScheme,
                                   final StyleValueProvider styleValueProvider,
                                   final Variant defaultValue)
        {
            LineStyle lineStyle = null;
            int lineMatrixIndex = styleValueProvider.getQuickStyleLineMatrix();
            // With matrix 0, the weight is evaluated again as LINE_WEIGHT against style facade 0
            // from the project facade, so it comes from that style instead of the theme.
            if (lineMatrixIndex == 0)
            {
                return LINE_WEIGHT.evaluate(context.getProjectFacade().getStyleFacade(0));
            }
            // Accepted values: 1-6
            else if (lineMatrixIndex >= 1 && lineMatrixIndex <= 6)
            {
                // Values 1 to 6 become zero-based line styles: for example, 6 selects line style
                // 5.
                lineStyle = formatScheme.getLineStyle(lineMatrixIndex - 1);
            }
            // Accepted values: 100-103
            else if (lineMatrixIndex >= 100 && lineMatrixIndex <= 103)
            {
                // Values 100 to 103 read a one-based line index from the selected variation style
                // scheme and subtract one before the format scheme lookup.
                int formatSchemeIndex = theme.getVariationStyleScheme(styleValueProvider.getVariationStyleIndex())
                                             .getLineIndex(lineMatrixIndex - 100) - 1;
                lineStyle = formatScheme.getLineStyle(formatSchemeIndex);
            }
            else
            {
                // Any other value, including the cell default of -1, only logs and falls through
                // to the default.
                LineStylePropertyTypes.logger.debug("QuickStyleLineMatrix undocumented value.");
            }
            if (lineStyle != null)
            {
                // The width is stored in points and divided by 72 points per inch: for example, 9
                // points gives 0.125.
                double lineWeightInInches = lineStyle.getLineWidthInPoints() / 72.0;
                return new Variant(lineWeightInInches);
            }
            // Reached when the matrix value is outside the handled ranges or when the format
            // scheme yields a null line style.
            return defaultValue;
        }
    })),
    /**
     * The quick-style line matrix is read with an integer evaluator, while the fill matrix uses an
     * index evaluator; both default to -1.
     */
    QUICK_STYLE_LINE_MATRIX("QuickStyleLineMatrix", new Variant(-1L),
            IntegerPropertyEvaluator.NO_THEME);

    private final PropertyEvaluator evaluator;
    private final Variant defaultValue;
    private final String name;
    private final static Logger logger = LoggerFactory.getLogger(LineStylePropertyTypes.class);

    LineStylePropertyTypes(String name, Variant defaultValue, PropertyEvaluator evaluator)
    {
        this.defaultValue = defaultValue;
        this.evaluator = evaluator;
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Variant getDefaultValue()
    {
        return defaultValue;
    }

    @Override
    public PropertyEvaluator getEvaluator()
    {
        return evaluator;
    }

    /**
     * The context selects the shape or style being read; for matrix 0, LINE_WEIGHT calls this with
     * style facade 0 as the context.
     */
    public Variant evaluate(PropertyContext context)
    {
        return PropertyEvaluationUtils.evaluate(context, this);
    }

    @Override
    public String toString()
    {
        // Returns the cell name, so logs show names such as "LineWeight".
        return name;
    }
}
