package com.solmeno.transform.visio.v2013.property.evaluation;

import com.solmeno.core.color.ColorSpaceUtils;
import com.solmeno.core.color.HslaColor;
import com.solmeno.core.color.RgbaColor;
import com.solmeno.transform.visio.v2013.importer.facade.PageFacade;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.types.FillColorPropertyTypes;

/**
 * Adjusts text, line and fill colors for a QuickStyle Variation so they contrast with the page
 * background.
 */
public class ThemeEvaluationUtils {

    /**
     * Applies the QuickStyle Variation to the resulting text color.
     */
    public static RgbaColor applyQuickStyleVariationToTextColor(PropertyContext context,
            RgbaColor inputColor, int quickStyleVariation) {
        // Masks 2, 4 and 8 select the text, line and fill bits. For example, variation 6 (2|4)
        // affects text and line but not fill.
        return applyQuickStyleVariation(context, inputColor, quickStyleVariation,
                2,
                true);
    }

    /**
     * Applies the QuickStyle Variation to the resulting line color.
     */
    public static RgbaColor applyQuickStyleVariationToLineColor(PropertyContext context,
            RgbaColor inputColor, int quickStyleVariation) {
        return applyQuickStyleVariation(context, inputColor, quickStyleVariation,
                4,
                false);
    }

    /**
     * Applies the QuickStyle Variation to the resulting fill color.
     */
    public static RgbaColor applyQuickStyleVariationToFillColor(PropertyContext context,
            RgbaColor inputColor, int quickStyleVariation) {
        return applyQuickStyleVariation(context, inputColor, quickStyleVariation,
                8,
                false);
    }

    /**
     * Private helper method. See {@link #applyQuickStyleVariationToTextColor},
     * {@link #applyQuickStyleVariationToLineColor} and
     * {@link #applyQuickStyleVariationToFillColor}.
     */
    private static RgbaColor applyQuickStyleVariation(PropertyContext context,
            RgbaColor inputColor, int quickStyleVariation,
            int quickStyleVariationBitMask, boolean considerTextColor) {

        RgbaColor outputColor = inputColor;

        // With single-bit masks, "> 0" means "bit is set". Otherwise the input color is returned
        // unchanged.
        if ((quickStyleVariation & quickStyleVariationBitMask) > 0) {

            /*
             * If the input's lightness is too close to the background's lightness, replace it
             * with a color that contrasts better with the background.
             */

            HslaColor backgroundHslaColor = getBackgroundHslaColor(context);

            HslaColor inputHslaColor = ColorSpaceUtils.srgbToHsl(inputColor);

            double inputLuminanceDelta =
                    Math.abs(backgroundHslaColor.getLightness() - inputHslaColor.getLightness());

            // 2/12 is about 0.167 of HSL lightness. For example, a white background (1.0) with
            // input 0.9 gives a delta of 0.1, so the input is replaced.
            if (inputLuminanceDelta < (2d / 12d)) {

                /*
                 * If the background is "dark", we should simply use white. Otherwise use the
                 * fill foreground color if it contrasts more with the background.
                 */

                if (backgroundHslaColor.getLightness() <= 0.7292) {
                    // Reached when background lightness is at most 0.7292. For example, a
                    // background at 0.5 and input at 0.4 produce opaque white.
                    outputColor = new RgbaColor(1, 1, 1, 1d);
                } else {
                    // Evaluated against the same context. The cast requires the fill foreground's
                    // custom value to be an RgbaColor.
                    RgbaColor fillRgbaColor = (RgbaColor)
                            FillColorPropertyTypes.FILL_FOREGROUND_COLOR.evaluate(context).getCustomValue();
                    HslaColor fillHslaColor = ColorSpaceUtils.srgbToHsl(fillRgbaColor);

                    double fillLuminanceDelta =
                            Math.abs(backgroundHslaColor.getLightness() - fillHslaColor.getLightness());
                    // The fill color is used only if it contrasts strictly more. Otherwise the
                    // low-contrast input is kept.
                    if (fillLuminanceDelta > inputLuminanceDelta) {
                        outputColor = fillRgbaColor;
                    }
                }
            }

        }

        return outputColor;
    }

    /**
     * Returns the fill color of the first shape on the owner page's background page as an HSL
     * color. By default the background will be assumed to be white.
     *
     * @param context
     * @return
     */
    private static HslaColor getBackgroundHslaColor(PropertyContext context) {
        // Without a usable background shape, this white (lightness 1.0) is the background.
        RgbaColor backgroundRgbaColor = new RgbaColor(1, 1, 1, 1d);

        PageFacade pageFacade = context.getProjectFacade().getPageFacade(context.getOwnerPageId());
        // Only the first shape of the background page is consulted, in the order returned by
        // getShapeFacades.
        if ((pageFacade != null) && (pageFacade.getBackgroundPageFacade() != null) &&
                (pageFacade.getBackgroundPageFacade().getShapeFacades().iterator().hasNext())) {
            backgroundRgbaColor = (RgbaColor) FillColorPropertyTypes.FILL_FOREGROUND_COLOR.evaluate(
                    pageFacade.getBackgroundPageFacade().getShapeFacades().iterator().next()).getCustomValue();
        }

        return ColorSpaceUtils.srgbToHsl(backgroundRgbaColor);
    }

}
