/*
 * Declares the fill colour cells, each tying a cell name to an opaque black default and an
 * evaluator. Both colour constants wrap a theme callback in a ColorPropertyEvaluator; the callback
 * reads quick-style values from the StyleValueProvider and resolves them through the Theme and
 * FormatScheme. The background colour comes only from the quick-style colour. The foreground
 * colour starts from that colour, may be replaced by a solid fill from the format scheme, and then
 * has the quick-style variation applied. evaluate hands the constant itself to
 * PropertyEvaluationUtils, which reads its name, default and evaluator.
 */
package com.solmeno.transform.visio.v2013.property.types;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.drawingml.scheme.FormatScheme;
import com.solmeno.drawingml.style.FillStyle;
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

public enum FillColorPropertyTypes implements PropertyType
{
    /**
     * The background colour is simply the theme colour picked by the quick-style fill colour and
     * the variation colour index, with no format scheme lookup.
     */
    FILL_BACKGROUND_COLOR("FillBkgnd", Variant.custom(new RgbaColor(0.0, 0.0, 0.0, 1.0)),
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
                    // A null second argument gives getSrgbaColor no prior colour to build on,
                    // unlike the solid-fill step of the foreground colour.
                    return Variant.custom(getQuickStyleColorSource(theme,
                                                                   styleValueProvider.getQuickStyleFillColor(),
                                                                   styleValueProvider.getVariationColorIndex())
                            .getSrgbaColor(theme, null)
                    );
                }
            })),
    FILL_FOREGROUND_COLOR("FillForegnd", Variant.custom(new RgbaColor(0.0, 0.0, 0.0, 1.0)),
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
                    // The quick-style colour is the fallback: it survives when the matrix selects
                    // no style or a style that is not a solid fill.
                    RgbaColor result = getQuickStyleColorSource(theme,
                                                                styleValueProvider.getQuickStyleFillColor(),
                                                                styleValueProvider.getVariationColorIndex())
                            .getSrgbaColor(theme, null);
                    FillStyle fillStyle = null;
                    int fillMatrixIndex = styleValueProvider.getQuickStyleFillMatrix();
                    // A matrix value of 0 skips the format scheme entirely, so only the
                    // quick-style colour and the variation count.
                    if (fillMatrixIndex != 0)
                    {
                        // Accepted values: 1-6
                        if (fillMatrixIndex >= 1 && fillMatrixIndex <= 6)
                        {
                            // Matrix values 1 to 6 become zero-based foreground fill styles: for
                            // example, 3 selects style index 2.
                            fillStyle = formatScheme.getForegroundFillStyle(fillMatrixIndex - 1);
                        }
                        // Accepted values: 100-103
                        else if (fillMatrixIndex >= 100 && fillMatrixIndex <= 103)
                        {
                            // Values 100 to 103 select slot 0 to 3 of the variation style scheme
                            // chosen by VariationStyleIndex. The fill index read there is reduced
                            // by one before it indexes the format scheme: for example, 101 reads
                            // slot 1, and if that holds 4, foreground style 3 is used.
                            int formatSchemeIndex = theme.getVariationStyleScheme(styleValueProvider.getVariationStyleIndex())
                                                         .getFillIndex(fillMatrixIndex - 100) - 1;
                            fillStyle = formatScheme.getForegroundFillStyle(formatSchemeIndex);
                        }
                        else
                        {
                            // Any other value only logs and leaves fillStyle null, so the
                            // quick-style colour is kept.
                            FillColorPropertyTypes.logger.debug("QuickStyleFillMatrix undocumented value.");
                        }
                    }
                    // instanceof is false for null and for any non-solid style, so both cases keep
                    // the quick-style colour.
                    if (fillStyle instanceof SolidFillStyle)
                    {
                        // The quick-style colour is passed as the second argument to the solid
                        // fill's colour source.
                        result = ((SolidFillStyle)fillStyle).getColorSource().getSrgbaColor(theme, result);
                    }
                    // The variation is applied last, so it changes whichever colour won the
                    // earlier steps.
                    result = ThemeEvaluationUtils.applyQuickStyleVariationToFillColor(context, result,
                                                                                      styleValueProvider
                                                                                              .getQuickStyleVariation());
                    return Variant.custom(result);
                }
            })),
    /**
     * The quick-style fill colour is an index cell with default -1, evaluated without the theme.
     */
    QUICK_STYLE_FILL_COLOR("QuickStyleFillColor", new Variant(-1L),
            IndexPropertyEvaluator.NO_THEME);

    private final PropertyEvaluator evaluator;
    private final Variant defaultValue;
    private final String name;
    /**
     * Shared by the enum constants' callbacks for the undocumented-matrix debug message.
     */
    private final static Logger logger = LoggerFactory.getLogger(FillColorPropertyTypes.class);

    FillColorPropertyTypes(String name, Variant defaultValue, PropertyEvaluator evaluator)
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
     * All work, including when the theme callback runs, is decided by PropertyEvaluationUtils from
     * this constant's evaluator and default.
     */
    public Variant evaluate(PropertyContext context)
    {
        return PropertyEvaluationUtils.evaluate(context, this);
    }

    @Override
    public String toString()
    {
        // Returns the cell name, not the constant name, so log output shows cell names such as
        // "FillBkgnd".
        return name;
    }
}
