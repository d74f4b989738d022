/*
 * Declares the line colour cells. LINE_COLOR wraps a theme callback in a ColorPropertyEvaluator.
 * The callback takes the theme colour picked by the quick-style line colour and the variation
 * colour index. It may replace that colour with a solid line fill from the format scheme chosen by
 * the quick-style line matrix, and then applies the quick-style variation. evaluate passes the
 * constant to PropertyEvaluationUtils, which reads its name, default and evaluator.
 */
package com.solmeno.transform.visio.v2013.property.types;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.drawingml.scheme.FormatScheme;
import com.solmeno.drawingml.style.LineStyle;
import com.solmeno.drawingml.style.SolidFillStyle;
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

public enum LineColorPropertyTypes implements PropertyType
{
    /**
     * The default is opaque black, with alpha 1.0 and all colour components 0.
     */
    LINE_COLOR("LineColor", Variant.custom(new RgbaColor(0.0, 0.0, 0.0, 1.0)),
               new ColorPropertyEvaluator(new ThemePropertyEvaluator()
               {
                   @Override
                   protected Variant evaluate(final PropertyContext context,
                                              final TreeNode<PropertyChain> propertyChainTreeRoot,
                                              final Theme theme,
                                              final FormatScheme formatScheme,
                                              final StyleValueProvider styleValueProvider,
                                              final Variant defaultValue)
                   {
                       // This colour is the fallback when the matrix selects no style or a style
                       // whose fill is not solid; null means there is no prior colour.
                       RgbaColor result = getQuickStyleColorSource(theme,
                                                                   styleValueProvider.getQuickStyleLineColor(),
                                                                   styleValueProvider.getVariationColorIndex())
                               .getSrgbaColor(theme, null);
                       LineStyle lineStyle = null;
                       int lineMatrixIndex = styleValueProvider.getQuickStyleLineMatrix();
                       // A line matrix of 0 skips the format scheme, so only the quick-style
                       // colour and the variation apply.
                       if (lineMatrixIndex != 0)
                       {
                           // Accepted values: 1-6
                           if (lineMatrixIndex >= 1 && lineMatrixIndex <= 6)
                           {
                               // Values 1 to 6 become zero-based line styles: for example, 1
                               // selects line style 0.
                               lineStyle = formatScheme.getLineStyle(lineMatrixIndex - 1);
                           }
                           // Accepted values: 100-103
                           else if (lineMatrixIndex >= 100 && lineMatrixIndex <= 103)
                           {
                               // Values 100 to 103 read slot 0 to 3 of the variation style scheme
                               // chosen by VariationStyleIndex, then subtract one to get the line
                               // style index: for example, 102 reads slot 2, and if that holds 2,
                               // line style 1 is used.
                               int formatSchemeIndex =
                                   theme.getVariationStyleScheme(styleValueProvider.getVariationStyleIndex())
                                        .getLineIndex(lineMatrixIndex - 100) - 1;
                               lineStyle = formatScheme.getLineStyle(formatSchemeIndex);
                           }
                           else
                           {
                               // Other matrix values only log and leave lineStyle null.
                               LineColorPropertyTypes.logger.debug("QuickStyleFillMatrix undocumented value.");
                           }
                       }
                       // The null check must come first, because getFillStyle is called on the
                       // line style itself; non-solid line fills keep the quick-style colour.
                       if (lineStyle != null && lineStyle.getFillStyle() instanceof SolidFillStyle)
                       {
                           // The quick-style colour is passed as the second argument when
                           // resolving the solid fill's colour source.
                           result =
                               ((SolidFillStyle)lineStyle.getFillStyle()).getColorSource().getSrgbaColor(theme, result);
                       }
                       // The variation runs last, using the line-specific helper rather than the
                       // fill one.
                       result = ThemeEvaluationUtils.applyQuickStyleVariationToLineColor(context, result,
                                                                                         styleValueProvider
                                                                                                 .getQuickStyleVariation());
                       return Variant.custom(result);
                   }
               })),
    /**
     * The quick-style line colour is an index cell with default -1, evaluated without the theme.
     */
    QUICK_STYLE_LINE_COLOR("QuickStyleLineColor", new Variant(-1L),
            IndexPropertyEvaluator.NO_THEME);

    private final PropertyEvaluator evaluator;
    private final Variant defaultValue;
    private final String name;
    /**
     * Used by the LINE_COLOR callback to log matrix values outside the handled ranges.
     */
    private final static Logger logger = LoggerFactory.getLogger(LineColorPropertyTypes.class);

    LineColorPropertyTypes(String name, Variant defaultValue, PropertyEvaluator evaluator)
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
     * PropertyEvaluationUtils decides when the theme callback runs and how the default is used.
     */
    public Variant evaluate(PropertyContext context)
    {
        return PropertyEvaluationUtils.evaluate(context, this);
    }

    @Override
    public String toString()
    {
        // Returns the cell name, so logs show "LineColor" rather than the constant name.
        return name;
    }
}
