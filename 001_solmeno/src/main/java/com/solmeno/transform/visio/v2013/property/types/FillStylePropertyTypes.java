/*
 * Declares the fill style cells: transparencies, pattern, gradient settings and the quick-style
 * fill matrix. Each constant pairs a cell name with a default Variant and an evaluator. The two
 * transparencies wrap a theme callback in a DoublePropertyEvaluator. The gradient uses a shared
 * GradientPropertyEvaluator instance, and the remaining constants use the NO_THEME double or index
 * evaluators. evaluate passes the constant to PropertyEvaluationUtils, which reads all three
 * values.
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
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.DoublePropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.GradientPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.IndexPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.ThemePropertyEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum FillStylePropertyTypes implements PropertyType
{
    /**
     * Background transparency is a double defaulting to 0 and routed through a theme callback.
     */
    FILL_BACKGROUND_TRANSPARENCY("FillBkgndTrans", new Variant(0d), new DoublePropertyEvaluator(new ThemePropertyEvaluator()
    {
        @Override
        protected Variant evaluate(final PropertyContext context,
                                   final TreeNode<PropertyChain> propertyChainTreeRoot,
                                   final Theme theme,
                                   final FormatScheme formatScheme,
                                   final StyleValueProvider styleValueProvider,
                                   final Variant defaultValue)
        {
            return null;
        }
    })),
    /**
     * Foreground transparency mirrors the background one: same default and the same kind of theme
     * callback.
     */
    FILL_FOREGROUND_TRANSPARENCY("FillForegndTrans", new Variant(0d), new DoublePropertyEvaluator(
            new ThemePropertyEvaluator()
            {
                @Override
                protected Variant evaluate(
                        final PropertyContext context,
                        final TreeNode<PropertyChain> propertyChainTreeRoot,
                        final Theme theme,
                        final FormatScheme formatScheme,
                        final StyleValueProvider styleValueProvider,
                        final Variant defaultValue)
                {
                    return null;
                }
            })),
    /**
     * The fill pattern is an index cell whose default is 1, not the -1 used by the other index
     * cells here.
     */
    FILL_PATTERN("FillPattern", new Variant(1L), IndexPropertyEvaluator.NO_THEME),
    /**
     * The gradient has no scalar default (Variant.NULL) and is the only constant here using the
     * shared GradientPropertyEvaluator.
     */
    FILL_GRADIENT("FillGradient", Variant.NULL, GradientPropertyEvaluator.INSTANCE),
    /**
     * Gradient angle and direction are plain doubles defaulting to 0, read without theme
     * involvement.
     */
    FILL_GRADIENT_ANGLE("FillGradientAngle", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    FILL_GRADIENT_DIR("FillGradientDir", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * The foreground fill colour evaluator in this package interprets a quick-style fill matrix of
     * 0, 1 to 6, or 100 to 103; this cell's default is -1.
     */
    QUICK_STYLE_FILL_MATRIX("QuickStyleFillMatrix", new Variant(-1L), IndexPropertyEvaluator.NO_THEME);

    private final PropertyEvaluator evaluator;
    private final Variant defaultValue;
    private final String name;
    private final static Logger logger = LoggerFactory.getLogger(FillStylePropertyTypes.class);

    FillStylePropertyTypes(String name, Variant defaultValue, PropertyEvaluator evaluator)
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
     * The context supplies the shape or style being read; the constant supplies the name, default
     * and evaluator.
     */
    public Variant evaluate(final PropertyContext context)
    {
        return PropertyEvaluationUtils.evaluate(context, this);
    }

    @Override
    public String toString()
    {
        // Returns the cell name, so logs show names such as "FillPattern" rather than the
        // constant.
        return name;
    }
}
