/*
 * Parses a cell's resolved text as a long. The adapter is handed to the inherited evaluate with
 * the theme evaluator and, unlike the other typed evaluators here, a true flag.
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
 * Reads a property as an index (a long), such as a theme, colour or quick-style index. Only
 * integer text is an index; anything else returns the caller's default. The index 65534 stands
 * for the owner page's value.
 */
public class IndexPropertyEvaluator extends StandardPropertyEvaluator {

    /**
     * Shared instance with no theme evaluator.
     */
    public static IndexPropertyEvaluator NO_THEME = new IndexPropertyEvaluator(null);

    private final PropertyEvaluator themePropertyEvaluator;

    public IndexPropertyEvaluator(PropertyEvaluator themePropertyEvaluator) {
        this.themePropertyEvaluator = themePropertyEvaluator;
    }

    @Override
    public Variant evaluate(final PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, final Variant defaultValue) {
        return evaluate(propertyChainTreeRoot, context, true, themePropertyEvaluator, new Adapter<Variant, String>() {
            @Override
            public Variant adapt(String stringValue) {
                // Whitespace-only text counts as blank; other text is trimmed before parsing.
                if (StringUtils.isBlank(stringValue)) {
                    return defaultValue;
                }
                try {
                    // Long.parseLong rejects decimals and exponents, so "2.5" or "1e3" returns the
                    // default instead of being rounded; IntegerPropertyEvaluator is the one that
                    // rounds.
                    return new Variant(Long.parseLong(stringValue.trim()));
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
        });
    }
}
