/*
 * Shared chain walk for the string-based evaluators. It takes the chain stored at one tree node
 * and checks its nodes in order, returning at the first one that settles a value. That value can
 * be a page substitute for "65534" (only when allowed), a theme value for "Themed" (only when a
 * theme evaluator is given), or the node's string passed through the adapter. A node is passed
 * over only when one of those special cases yields nothing. If every node is passed over,
 * Variant.NULL is returned and a debug message names the property.
 */
package com.solmeno.transform.visio.v2013.property.evaluation.evaluators;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.importer.facade.PageFacade;
import com.solmeno.transform.visio.v2013.model.Property;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.evaluation.PropertyEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StandardPropertyEvaluator implements PropertyEvaluator {

    private static final Logger logger = LoggerFactory.getLogger(StandardPropertyEvaluator.class);

    protected static Variant evaluate(
            TreeNode<PropertyChain> propertyChainTreeNode,
            PropertyContext context,
            boolean allowUsePageValueOn65534,
            PropertyEvaluator themePropertyEvaluator,
            Adapter<Variant, String> variantAdapter) {
        PropertyChain propertyChain = propertyChainTreeNode.getData();
        for (PropertyChain.Node node : propertyChain.getNodes()) {
            Property property = node.getProperty();
            // The inner loop returns on its first element, so only the first node of the owner
            // page's chain is adapted. If the page facade is missing or that chain is empty, the
            // walk moves on to the next node.
            if (allowUsePageValueOn65534 && "65534".equals(property.getValue())) {
                PageFacade pageFacade = context.getProjectFacade().getPageFacade(context.getOwnerPageId());
                if (pageFacade != null) {
                    for (PropertyChain.Node contextInfo : propertyChain.getNodes(pageFacade)) {
                        return variantAdapter.adapt(contextInfo.getProperty().getValue());
                    }
                }
            } else if (themePropertyEvaluator != null && "Themed".equals(property.getValue())) {
                // The theme evaluator is called with a null default, so a null result means no
                // theme value and the walk continues with the next node.
                Variant themeValue = themePropertyEvaluator.evaluate(context, propertyChainTreeNode, null);
                if (themeValue != null) {
                    return themeValue;
                }
            } else {
                // Any other value, including null or empty, ends the walk here; the adapter
                // decides what a bad string becomes.
                return variantAdapter.adapt(property.getValue());
            }
        }
        logger.debug(String.format("No value resolved for '%s' in %s.", propertyChain.getPropertyName(), context));
        return Variant.NULL;
    }



}
