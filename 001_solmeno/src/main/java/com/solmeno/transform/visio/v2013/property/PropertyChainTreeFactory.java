package com.solmeno.transform.visio.v2013.property;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.transform.visio.v2013.importer.facade.PageFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeFacade;
import com.solmeno.transform.visio.v2013.importer.facade.StyleFacade;
import com.solmeno.transform.visio.v2013.model.Property;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.PropertyType;
import com.solmeno.transform.visio.v2013.property.types.FillColorPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.FillStylePropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.LineColorPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.LineStylePropertyTypes;
import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one property chain tree per PropertyContext and caches it in a plain HashMap. Cache hits
 * depend on PropertyContext equality.
 */
public class PropertyChainTreeFactory {
	private final static Logger logger = LoggerFactory.getLogger(PropertyChainTreeFactory.class);

    private final Map<PropertyContext, TreeNode<PropertyChain>> contextToPropertyChainTreeMap =
            Maps.newHashMap();

    // -------------------------------------------------------------------------
    // Public Factory-Specific Methods
    // -------------------------------------------------------------------------

    /**
     * Returns the property chain tree that relates to the specified property context. Trees are
     * built once per context and cached.
     * @param context
     * @return
     */
    public TreeNode<PropertyChain> getPropertyChainTree(PropertyContext context) {
        // The tree is cached only after it is fully built. Building recurses into masters, styles
        // and the owner page, so no context may lead back to itself through them.
        if (contextToPropertyChainTreeMap.containsKey(context)) {
            return contextToPropertyChainTreeMap.get(context);
        } else {
            TreeNode<PropertyChain> propertyChainTree = buildPropertyChainTree(context);
            contextToPropertyChainTreeMap.put(context, propertyChainTree);
            return propertyChainTree;
        }
    }

    /**
     * Returns a new property chain tree that relates to the specified property context (performing
     * all necessary cascading).
     */
    private TreeNode<PropertyChain> buildPropertyChainTree(PropertyContext context) {

        /*
         * First add all "explicitly set" properties (e.g. if a fill color is set for a page,
         * that color is "explicitly set" for the page and should immediately apply to any
         * shapes that do not have a more specific color).
         */

        TreeNode<PropertyChain> rootNode = new TreeNode<>(new PropertyChain("**ROOT**"));
        // A null property records this context on the root without triggering name or index
        // checks.
        rootNode.getData().addNode(context, null);
        // Steps run from most to least specific: own properties, style slices, masters, owner
        // page. Merging appends nodes, so within each chain the earlier nodes outrank the later
        // ones.
        addPropertyChainTreeNodes(context, context.getPropertyBag(), rootNode);

        /*
         * Go through each of the main style types and add relevant properties.
         */

        applyStyleSlice(context, rootNode, context.getFillStyleId(),
            FillColorPropertyTypes.values(), FillStylePropertyTypes.values());
        // Each slice takes only the listed property types from its style. Fill, line and text can
        // therefore come from three different styles.
        applyStyleSlice(context, rootNode, context.getLineStyleId(),
            LineColorPropertyTypes.values(), LineStylePropertyTypes.values());
        applyStyleSlice(context, rootNode, context.getTextStyleId(),
            "Character", "Paragraph");
        // The ThemeIndex slice is taken from the fill style, not from a separate style id.
        applyStyleSlice(context, rootNode, context.getFillStyleId(),
            "ThemeIndex");

        /*
         * Next, roll in "local" properties from the respective master shape. Because these may
         * be a chain, we must "accumulate" so that we can support all sets of combinations and
         * permutations.
         */

        for (ShapeFacade shapeFacade : PropertyChainTreeUtils.getMasterShapeFacades(context)) {
            // Goes through getPropertyChainTree, so each master shape's tree is built once and
            // then reused from the cache.
            mergePropertyChainTree(rootNode, getPropertyChainTree(shapeFacade));
        }

        /*
         * Finally, merge in the properties of the top-most or "owner" page, if there is one.
         */

        PageFacade pageFacade = context.getProjectFacade().getPageFacade(context.getOwnerPageId());
        // Skipped when the owner page id resolves to no page.
        if (pageFacade != null) {
            mergePropertyChainTree(rootNode, getPropertyChainTree(pageFacade));
        }

        /*
         * Return the root node.
         */

        return rootNode;
    }

    /**
     * Applies a "slice" of the specified style to the respective property chain tree. This method
     * extracts the desired slice by pruning all other properties.
     *
     * @param context
     * @param rootNode
     * @param styleId
     * @param propertyTypeArraysToApply
     */
    private void applyStyleSlice(PropertyContext context, TreeNode<PropertyChain> rootNode,
            int styleId, PropertyType[]... propertyTypeArraysToApply) {

        // An unknown style id yields null, and then this slice adds nothing.
        StyleFacade fillStyleFacade = context.getProjectFacade().getStyleFacade(styleId);
        if (fillStyleFacade != null) {
            TreeNode<PropertyChain> styleTree = getPropertyChainTree(fillStyleFacade);
            TreeNode<PropertyChain> treeToMerge = PropertyChainTreeUtils.buildPrunedTree(styleTree,
               propertyTypeArraysToApply);
            mergePropertyChainTree(rootNode, treeToMerge);
        }
    }

    /**
     * Applies a "slice" of the specified style to the respective property chain tree. This method
     * extracts the desired slice by pruning all other properties.
     *
     * @param context
     * @param rootNode
     * @param styleId
     * @param propertyNamesToApply
     */
    private void applyStyleSlice(PropertyContext context, TreeNode<PropertyChain> rootNode,
            int styleId, String... propertyNamesToApply) {

        StyleFacade fillStyleFacade = context.getProjectFacade().getStyleFacade(styleId);
        if (fillStyleFacade != null) {
            TreeNode<PropertyChain> styleTree = getPropertyChainTree(fillStyleFacade);
            TreeNode<PropertyChain> treeToMerge = PropertyChainTreeUtils.buildPrunedTree(styleTree,
               propertyNamesToApply);
            mergePropertyChainTree(rootNode, treeToMerge);
        }
    }

    /**
     * Recursively merges the second tree into the first tree. Children are matched by property
     * index when one is set, otherwise by property name.
     * @param baseNode
     * @param inheritedNode
     */
    public static void mergePropertyChainTree(
            TreeNode<PropertyChain> baseNode, TreeNode<PropertyChain> inheritedNode) {

        // Lookup maps are built once from the base's existing children. Children created during
        // this call are not added, so two inherited siblings with the same key each get their own
        // new base child. The inherited tree is only read, never altered, so cached trees can be
        // merged safely.
        Map<String, TreeNode<PropertyChain>> baseNodePropertyNameToTreeNodeMap =
                Maps.newLinkedHashMap();
        Map<Integer, TreeNode<PropertyChain>> baseNodePropertyIndexToTreeNodeMap =
                Maps.newLinkedHashMap();

        for (TreeNode<PropertyChain> baseChildNode : baseNode.getChildren()) {
            String propertyName = baseChildNode.getData().getPropertyName();
            int propertyIndex = baseChildNode.getData().getPropertyIndex();
            // If base siblings share a key, the later one replaces the earlier one here, and
            // merges go to the last of them.
            if (propertyIndex >= 0) {
                baseNodePropertyIndexToTreeNodeMap.put(propertyIndex, baseChildNode);
            } else {
                baseNodePropertyNameToTreeNodeMap.put(propertyName, baseChildNode);
            }
        }

        for (TreeNode<PropertyChain> mergeChildNode : inheritedNode.getChildren()) {
            String propertyName = mergeChildNode.getData().getPropertyName();
            int propertyIndex = mergeChildNode.getData().getPropertyIndex();

            TreeNode<PropertyChain> targetTreeNode;
            // The index map never holds negative keys, so an inherited child with index -1 always
            // falls through to the name lookup.
            if (baseNodePropertyIndexToTreeNodeMap.containsKey(propertyIndex)) {
                targetTreeNode = baseNodePropertyIndexToTreeNodeMap.get(propertyIndex);
            } else {
                if (baseNodePropertyNameToTreeNodeMap.containsKey(propertyName)) {
                    targetTreeNode = baseNodePropertyNameToTreeNodeMap.get(propertyName);
                } else {
                    // The new chain copies both name and index so that the addNodes checks below
                    // accept the inherited nodes.
                    targetTreeNode = new TreeNode<>(new PropertyChain(propertyName, propertyIndex));
                    baseNode.addChild(targetTreeNode);
                }
            }

            // Inherited nodes go after the base's own nodes, which keeps the more specific sources
            // first.
            targetTreeNode.getData().addNodes(mergeChildNode.getData().getNodes());

            mergePropertyChainTree(targetTreeNode, mergeChildNode);
        }
    }

    /**
     * Private helper method that converts the specified <b>propertyBag</b> into an equivalent
     * property chain tree node, and all children will be added to the <b>parentTreeNode</b>.
     */
    private static void addPropertyChainTreeNodes(PropertyContext context, PropertyBag propertyBag,
            TreeNode<PropertyChain> parentTreeNode) {

        // Keeps the bag's insertion order. Each new chain starts with exactly one node, from this
        // context, and nested bags become child tree nodes.
        for (Property property : propertyBag.getPropertiesInOrderAdded()) {
            TreeNode<PropertyChain> newNode = new TreeNode<>(
                    new PropertyChain(property.getName(), property.getIndex()));
            newNode.getData().addNode(context, property);
            parentTreeNode.addChild(newNode);

            addPropertyChainTreeNodes(context, property.getChildPropertyBag(), newNode);
        }

    }

}
