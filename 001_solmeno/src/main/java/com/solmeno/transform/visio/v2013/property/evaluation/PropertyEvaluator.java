/*
 * Implemented by the typed evaluators, which receive the context, the cell's node and the type's
 * default to return when the text cannot be used.
 */
package com.solmeno.transform.visio.v2013.property.evaluation;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;

/**
 * Turns the property chain of one cell (or row or section) into a value.
 */
public interface PropertyEvaluator {

    public Variant evaluate(PropertyContext context, TreeNode<PropertyChain> propertyChainTreeRoot, Variant defaultValue);
}
