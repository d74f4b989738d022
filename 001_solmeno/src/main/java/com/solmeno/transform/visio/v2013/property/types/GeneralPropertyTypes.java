/*
 * Declares the shape, text, page, shadow and theme-selection cells, each with a cell name, a
 * default Variant and an evaluator. Every constant uses a NO_THEME evaluator matching its value
 * kind: double, boolean, integer or index. Doubles default to 0, booleans to false, and integer
 * and index cells to -1, except QuickStyleVariation, which defaults to 0. evaluate passes the
 * constant to PropertyEvaluationUtils, which reads its name, default and evaluator.
 */
package com.solmeno.transform.visio.v2013.property.types;

import com.solmeno.core.types.Variant;
import com.solmeno.transform.visio.v2013.model.PropertyType;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluationUtils;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.BooleanPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.DoublePropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.IndexPropertyEvaluator;
import com.solmeno.transform.visio.v2013.property.evaluation.evaluators.IntegerPropertyEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum GeneralPropertyTypes implements PropertyType
{
    /**
     * Rotation angle of the shape, a double defaulting to 0.
     */
    ANGLE("Angle", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * The arrow and rounding cells repeat the names, defaults and evaluators declared in
     * LineStylePropertyTypes.
     */
    ARROW_BEGIN("BeginArrow", new Variant(-1L), IntegerPropertyEvaluator.NO_THEME),
    ARROW_END("EndArrow", new Variant(-1L), IntegerPropertyEvaluator.NO_THEME),
    CORNER_RADIUS("Rounding", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * Written 0.d, which is the same double 0 as the other defaults.
     */
    DRAWING_SCALE("DrawingScale", new Variant(0.d), DoublePropertyEvaluator.NO_THEME),
    /**
     * The flips are booleans, so an absent flip reads as false.
     */
    FLIP_X("FlipX", new Variant(false), BooleanPropertyEvaluator.NO_THEME),
    FLIP_Y("FlipY", new Variant(false), BooleanPropertyEvaluator.NO_THEME),
    HEIGHT("Height", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * Horizontal alignment is an integer code with default -1; the vertical alignment cell below
     * follows the same pattern.
     */
    HORIZONTAL_ALIGN("HorizontalAlign", new Variant(-1L), IntegerPropertyEvaluator.NO_THEME),
    /**
     * The local pin is the reference point within the shape; the pin cells further down give its
     * position.
     */
    LOC_PIN_X("LocPinX", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    LOC_PIN_Y("LocPinY", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * The four text margins are doubles defaulting to 0.
     */
    MARGIN_BOTTOM("BottomMargin", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    MARGIN_LEFT("LeftMargin", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    MARGIN_RIGHT("RightMargin", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    MARGIN_TOP("TopMargin", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * Page size and scale, together with DrawingScale, default to 0 rather than to a usable size.
     */
    PAGE_HEIGHT("PageHeight", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    PAGE_SCALE("PageScale", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    PAGE_WIDTH("PageWidth", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    PIN_X("PinX", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    PIN_Y("PinY", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * This is the only integer cell here defaulting to 0 instead of -1. The fill and line colour
     * evaluators apply a quick-style variation value as their last step.
     */
    QUICK_STYLE_VARIATION("QuickStyleVariation", new Variant(0L), IntegerPropertyEvaluator.NO_THEME),
    /**
     * Resize mode is read as a boolean, defaulting to false.
     */
    RESIZE_MODE("ResizeMode", new Variant(false), BooleanPropertyEvaluator.NO_THEME),
    /**
     * The ShdwOffset and ShapeShdwOffset pairs are separate cells, each a double defaulting to 0.
     */
    SHADOW_OFFSET_X("ShdwOffsetX", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    SHADOW_OFFSET_Y("ShdwOffsetY", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * The shadow pattern is read as a boolean, not an index, so any pattern evaluates to true or
     * false only.
     */
    SHADOW_PATTERN("ShdwPattern", new Variant(false), BooleanPropertyEvaluator.NO_THEME),
    SHAPE_SHADOW_OFFSET_X("ShapeShdwOffsetX", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    SHAPE_SHADOW_OFFSET_Y("ShapeShdwOffsetY", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * Shadow type is an integer code defaulting to -1.
     */
    SHAPE_SHADOW_TYPE("ShapeShdwType", new Variant(-1L), IntegerPropertyEvaluator.NO_THEME),
    /**
     * Text block transform cells mirror the shape's angle, size and pin cells, all doubles
     * defaulting to 0.
     */
    TEXT_ANGLE("TxtAngle", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    TEXT_HEIGHT("TxtHeight", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    TEXT_LOC_PIN_X("TxtLocPinX", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    TEXT_LOC_PIN_Y("TxtLocPinY", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    TEXT_PIN_X("TxtPinX", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    TEXT_PIN_Y("TxtPinY", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    TEXT_WIDTH("TxtWidth", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    /**
     * Theme and variation selection use index evaluators with default -1. The colour evaluators
     * pass a variation colour index to getQuickStyleColorSource, and a variation style index picks
     * the variation style scheme.
     */
    THEME_INDEX("ThemeIndex", new Variant(-1L), IndexPropertyEvaluator.NO_THEME),
    /**
     * Overall transparency is a double defaulting to 0.
     */
    TRANSPARENCY("Transparency", new Variant(0d), DoublePropertyEvaluator.NO_THEME),
    VARIATION_COLOR_INDEX("VariationColorIndex", new Variant(-1L), IndexPropertyEvaluator.NO_THEME),
    VARIATION_STYLE_INDEX("VariationStyleIndex", new Variant(-1L), IndexPropertyEvaluator.NO_THEME),
    VERTICAL_ALIGN("VerticalAlign", new Variant(-1L), IntegerPropertyEvaluator.NO_THEME),
    WIDTH("Width", new Variant(0d), DoublePropertyEvaluator.NO_THEME);

    private final PropertyEvaluator evaluator;
    private final Variant defaultValue;
    private final String name;
    private final static Logger logger = LoggerFactory.getLogger(GeneralPropertyTypes.class);

    /**
     * Stores the cell name, default and evaluator unchanged; no validation is done.
     */
    GeneralPropertyTypes(String name, Variant defaultValue, PropertyEvaluator evaluator)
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
     * PropertyEvaluationUtils decides how the evaluator, default and context combine.
     */
    public Variant evaluate(PropertyContext context)
    {
        return PropertyEvaluationUtils.evaluate(context, this);
    }

    @Override
    public String toString()
    {
        // Returns the cell name, not the constant name.
        return name;
    }
}
