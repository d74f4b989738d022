/*
 * Parses a cell's resolved text as a double. The adapter is passed to the inherited evaluate
 * together with the optional theme evaluator and a false flag.
 */
package com.solmeno.transform.visio.v2013.property.evaluation.evaluators;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;

import org.apache.commons.lang.StringUtils;

/**
 * Reads a property as a double, such as a length in inches or an angle in radians. Empty or
 * non-numeric text returns the caller's default.
 */
public class DoublePropertyEvaluator extends StandardPropertyEvaluator {

    /**
     * Shared instance with no theme evaluator, used by the Geometry cell types among others.
     */
    public static DoublePropertyEvaluator NO_THEME = new DoublePropertyEvaluator(null);

    private final PropertyEvaluator themePropertyEvaluator;

    public DoublePropertyEvaluator(PropertyEvaluator themePropertyEvaluator) {
        this.themePropertyEvaluator = themePropertyEvaluator;
    }

    @Override
    public Variant evaluate(final PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, final Variant defaultValue) {
        return evaluate(propertyChainTreeRoot, context, false, themePropertyEvaluator, new Adapter<Variant, String>() {
            @Override
            public Variant adapt(String stringValue) {
                // isBlank treats whitespace-only text as empty, and other text is trimmed before
                // parsing, so " 2.5 " gives 2.5.
                if (StringUtils.isBlank(stringValue)) {
                    return defaultValue;
                }
                try {
                    // Double.parseDouble also accepts forms such as 1e3, NaN and Infinity, which
                    // come back as values rather than as the default.
                    return new Variant(Double.parseDouble(stringValue.trim()));
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
        });
    }
}
