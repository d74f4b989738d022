/*
 * Returns a cell's resolved text unchanged, through an adapter handed to the inherited evaluate
 * with the theme evaluator and a false flag.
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
 * Reads a property as its text. Empty text returns the caller's default.
 */
public class StringPropertyEvaluator extends StandardPropertyEvaluator {

    /**
     * Shared instance with no theme evaluator, used here by the formula cells of the Geometry
     * rows.
     */
    public static StringPropertyEvaluator NO_THEME = new StringPropertyEvaluator(null);

    private final PropertyEvaluator themePropertyEvaluator;

    public StringPropertyEvaluator(PropertyEvaluator themePropertyEvaluator) {
        this.themePropertyEvaluator = themePropertyEvaluator;
    }

    @Override
    public Variant evaluate(final PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, final Variant defaultValue) {
        return evaluate(propertyChainTreeRoot, context, false, themePropertyEvaluator, new Adapter<Variant, String>() {
            @Override
            public Variant adapt(String stringValue) {
                // Only the empty string falls back, because the check is isEmpty rather than
                // isBlank; whitespace-only text is kept and nothing is trimmed.
                if (StringUtils.isEmpty(stringValue)) {
                    return defaultValue;
                }
                return new Variant(stringValue);
            }
        });
    }
}
