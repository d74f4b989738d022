/*
 * Links property types to their evaluators. The context form fetches the context's tree from the
 * project facade and hands it to the node form, which does the name lookup and the fallback.
 */
package com.solmeno.transform.visio.v2013.property.evaluation;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.transform.visio.v2013.model.PropertyType;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyChainTreeUtils;
import com.solmeno.transform.visio.v2013.property.PropertyContext;

/**
 * Evaluates a property type in a context: finds the node named by the type, runs the type's
 * evaluator on it and falls back to the type's default when there is no node, no evaluator or no
 * value.
 */
public class PropertyEvaluationUtils {

    private PropertyEvaluationUtils() {
    }

    /**
     * Evaluates the type among the top-level properties of the context.
     */
    public static Variant evaluate(PropertyContext context, PropertyType propertyType) {
        // Every call asks the project facade for the context's tree; a caller evaluating many
        // cells of one node can fetch the tree once and use the node form.
        return evaluate(context.getProjectFacade().getPropertyChainTree(context), context, propertyType);
    }

    /**
     * Evaluates the type as the given node (a cell), or as its first child of that name (a cell of
     * a row).
     */
    public static Variant evaluate(TreeNode<PropertyChain> treeNode, PropertyContext context, PropertyType propertyType) {
        TreeNode<PropertyChain> propertyNode =
                PropertyChainTreeUtils.getSelfOrFirstChildPropertyChainTreeNode(treeNode, propertyType.getName());
        // The evaluator is not called at all when no node is found, so it never receives a null
        // tree root.
        if (propertyNode == null || propertyType.getEvaluator() == null) {
            return propertyType.getDefaultValue();
        }
        Variant value = propertyType.getEvaluator().evaluate(context, propertyNode, propertyType.getDefaultValue());
        // The default is handed to the evaluator and is also applied here, so an empty Variant
        // from any evaluator still ends as the default.
        return (value == null || value.isEmpty()) ? propertyType.getDefaultValue() : value;
    }
}
