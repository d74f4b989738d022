/*
 * Resolves a color property chain into a Variant wrapping an RgbaColor. A string starting with "#"
 * is parsed as a CSS hex color. Any other string is read as an integer index into the project's
 * color table. Empty strings, failed parses, failed lookups and null results all give
 * defaultValue. As with the boolean evaluator, "Themed" nodes go to the optional theme evaluator
 * through StandardPropertyEvaluator.
 */
package com.solmeno.transform.visio.v2013.property.evaluation.evaluators;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;

import org.apache.commons.lang.StringUtils;

public class ColorPropertyEvaluator extends StandardPropertyEvaluator {

    /**
     * Shared instance with no theme evaluator: a "Themed" string reaches the adapter, fails
     * integer parsing and yields defaultValue.
     */
    public static ColorPropertyEvaluator NO_THEME = new ColorPropertyEvaluator(null);

    private final PropertyEvaluator themePropertyEvaluator;

    public ColorPropertyEvaluator(PropertyEvaluator themePropertyEvaluator) {
        this.themePropertyEvaluator = themePropertyEvaluator;
    }

    @Override
    public Variant evaluate(final PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, final Variant defaultValue) {
        return evaluate(propertyChainTreeRoot, context, false, themePropertyEvaluator, new Adapter<Variant, String>() {
            @Override
            public Variant adapt(String stringValue) {
                if (StringUtils.isEmpty(stringValue)) {
                    return defaultValue;
                }
                RgbaColor result;
                if (stringValue.startsWith("#")) {
                    result = RgbaColor.fromCssHexString(stringValue);
                } else {
                    // For example, "12" looks up project color entry 12. Any exception is
                    // swallowed and becomes defaultValue below, whether it comes from non-numeric
                    // text such as "red" or from the lookup itself.
                    try {
                        int colorEntryIndex = Integer.parseInt(stringValue);
                        result = context.getProjectFacade().getProject().getColor(colorEntryIndex);
                    } catch (Exception ex) {
                        result = null;
                    }
                }
                // The color is stored as a custom value, which callers read back with
                // getCustomValue and a cast, as GradientPropertyEvaluator does for stop colors.
                return result == null ? defaultValue : Variant.custom(result);
            }
        });
    }

}
