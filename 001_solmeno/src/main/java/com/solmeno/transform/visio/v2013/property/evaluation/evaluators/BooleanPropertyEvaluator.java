/*
 * Turns a property chain into a boolean Variant. The shared chain walk in
 * StandardPropertyEvaluator picks the string to use, and the adapter here maps "1" to true and "0"
 * to false, ignoring surrounding whitespace. Any other text falls back to the caller's default.
 */
package com.solmeno.transform.visio.v2013.property.evaluation.evaluators;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;

import org.apache.commons.lang.StringUtils;

public class BooleanPropertyEvaluator extends StandardPropertyEvaluator {

    /**
     * Shared instance with no theme evaluator: a "Themed" value is not diverted, so it reaches the
     * adapter like any other string and yields defaultValue.
     */
    public static BooleanPropertyEvaluator NO_THEME = new BooleanPropertyEvaluator(null);

    private final PropertyEvaluator themePropertyEvaluator;

    public BooleanPropertyEvaluator(PropertyEvaluator themePropertyEvaluator) {
        this.themePropertyEvaluator = themePropertyEvaluator;
    }

    @Override
    public Variant evaluate(final PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, final Variant defaultValue) {
        // Passing false turns off the "65534" page-value substitution, so that string is adapted
        // as plain text.
        return evaluate(propertyChainTreeRoot, context, false, themePropertyEvaluator, new Adapter<Variant, String>() {
            @Override
            public Variant adapt(String stringValue) {
                // Null or empty input returns defaultValue, and so does any text other than "1" or
                // "0" after trimming, such as "true" or " 2 ".
                if (StringUtils.isEmpty(stringValue)) {
                    return defaultValue;
                } else if (stringValue.trim().equals("1")) {
                    return new Variant(true);
                } else if (stringValue.trim().equals("0")) {
                    return new Variant(false);
                }
                return defaultValue;
            }
        });
    }
}
