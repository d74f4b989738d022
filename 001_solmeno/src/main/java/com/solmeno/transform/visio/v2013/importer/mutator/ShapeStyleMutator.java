/*
 * Reads the fill, transparency and shadow cells of one shape through their property types and
 * writes the results into a ShapeStyle. Colours come first and fall back to white. The shadow
 * offset is chosen by shadow type and mapped through the shape's transform. The fill pattern then
 * sets the opacity and decides whether the two colours are swapped, kept or merged into one. Each
 * call to mutate overwrites the six style fields it sets.
 */
package com.solmeno.transform.visio.v2013.importer.mutator;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.diagram.graphic.ShapeStyle;
import com.solmeno.transform.visio.v2013.importer.adapter.ColorAdapter;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeFacade;
import com.solmeno.transform.visio.v2013.property.types.FillColorPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.FillStylePropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.GeneralPropertyTypes;

import java.awt.Color;

/**
 * Fills a ShapeStyle from a shape's fill colours, fill pattern, foreground transparency and
 * shadow.
 */
public class ShapeStyleMutator {

    private final ShapeFacade shapeFacade;

    public ShapeStyleMutator(ShapeFacade shapeFacade) {
        this.shapeFacade = shapeFacade;
    }

    public void mutate(ShapeStyle style) {
        ColorAdapter colorAdapter = new ColorAdapter();
        // The cast assumes the fill colour cells evaluate to an RgbaColor; a null result from the
        // adapter becomes white below.
        Color foregroundColor = colorAdapter.adapt((RgbaColor) FillColorPropertyTypes.FILL_FOREGROUND_COLOR.evaluate(shapeFacade).getCustomValue());
        Color backgroundColor = colorAdapter.adapt((RgbaColor) FillColorPropertyTypes.FILL_BACKGROUND_COLOR.evaluate(shapeFacade).getCustomValue());
        if (foregroundColor == null) {
            foregroundColor = Color.white;
        }
        if (backgroundColor == null) {
            backgroundColor = Color.white;
        }

        boolean dropShadow = GeneralPropertyTypes.SHADOW_PATTERN.evaluate(shapeFacade).getBoolean();
        // A shape shadow type of 0 takes the page's shadow offset, anything else the shape's own.
        Point dropShadowOffset;
        if (GeneralPropertyTypes.SHAPE_SHADOW_TYPE.evaluate(shapeFacade).getLong() == 0) {
            dropShadowOffset = new Point(GeneralPropertyTypes.SHADOW_OFFSET_X.evaluate(shapeFacade).getDouble(),
                    GeneralPropertyTypes.SHADOW_OFFSET_Y.evaluate(shapeFacade).getDouble(), Unit.inch);
        } else {
            dropShadowOffset = new Point(GeneralPropertyTypes.SHAPE_SHADOW_OFFSET_X.evaluate(shapeFacade).getDouble(),
                    GeneralPropertyTypes.SHAPE_SHADOW_OFFSET_Y.evaluate(shapeFacade).getDouble(), Unit.inch);
        }
        // The offset, read in inches, is mapped through the shape's own transform so that it is in
        // the same canvas terms as the shape.
        dropShadowOffset = shapeFacade.getTransform().transform2x2(dropShadowOffset);

        UnitValue opacity = new UnitValue(1, Unit.ratio);
        long fillPattern = FillStylePropertyTypes.FILL_PATTERN.evaluate(shapeFacade).getLong();
        // Pattern 0 sets opacity to 0 but leaves both colours as they were read, so the gradient
        // flag below can still be set.
        if (fillPattern == 0) {
            opacity.setValue(0);
        } else {
            // Opacity only ever falls from 1. A transparency of 0.25 gives 0.75, while a negative
            // transparency would give more than 1 and so leaves it at 1.
            double opacityValue = 1 - FillStylePropertyTypes.FILL_FOREGROUND_TRANSPARENCY.evaluate(shapeFacade).getDouble();
            if (opacityValue < opacity.getValue(Unit.ratio)) {
                opacity.setValue(opacityValue, Unit.ratio);
            }
            // These gradient patterns run from the background to the foreground colour; the others
            // listed after them keep both colours, and every other pattern is a solid fill.
            if (fillPattern == 28 || fillPattern == 31 || fillPattern == 32 || fillPattern == 36 || fillPattern == 37) {
                // Example: pattern 28 with a red foreground and a blue background ends with a blue
                // foreground and a red background.
                Color swap = foregroundColor;
                foregroundColor = backgroundColor;
                backgroundColor = swap;
            } else if (!(fillPattern == 30 || fillPattern == 33 || fillPattern == 34 || fillPattern == 38 || fillPattern == 39)) {
                // Solid patterns copy the foreground into the background, which turns the gradient
                // flag off.
                backgroundColor = foregroundColor;
            }
        }

        style.setForegroundColor(foregroundColor);
        style.setBackgroundColor(backgroundColor);
        // Color.equals compares RGB and alpha, so colours that differ only in alpha still count as
        // a gradient.
        style.setGradient(!foregroundColor.equals(backgroundColor));
        style.setDropShadow(dropShadow);
        style.setDropShadowOffset(dropShadowOffset);
        style.setOpacity(opacity);
    }
}
