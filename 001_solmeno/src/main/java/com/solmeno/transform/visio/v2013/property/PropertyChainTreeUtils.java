/*
 * Static helpers over TreeNode<PropertyChain> trees: name lookups one level down, an in-place sort
 * for rows and sections, a pruning copy that keeps only the wanted cells, and the step that finds
 * the master shapes a context inherits from. Because lookups look only one level down, callers
 * pass the section or row node whose direct children are the cells they want.
 */
package com.solmeno.transform.visio.v2013.property;

import com.solmeno.core.tree.TreeNode;
import com.solmeno.transform.visio.v2013.importer.facade.MasterFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeFacade;
import com.solmeno.transform.visio.v2013.model.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Lookups in property chain trees, and the master shapes a context inherits from.
 */
public class PropertyChainTreeUtils {

    private PropertyChainTreeUtils() {
    }

    /**
     * The node itself when its chain has the name, else its first child with the name, else null.
     */
    public static TreeNode<PropertyChain> getSelfOrFirstChildPropertyChainTreeNode(TreeNode<PropertyChain> treeNode, String propertyName) {
        // A null node yields null, so lookups can be chained without checking each level.
        if (treeNode == null) {
            return null;
        }
        // StringUtils.equals is null-safe: a null name matches a chain whose name is also null,
        // and never a non-null one.
        if (StringUtils.equals(treeNode.getData().getPropertyName(), propertyName)) {
            return treeNode;
        }
        // Only direct children are searched; among several children with the same name, the
        // earliest in child order wins.
        for (TreeNode<PropertyChain> child : treeNode.getChildren()) {
            if (StringUtils.equals(child.getData().getPropertyName(), propertyName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Every child with the name, in a new list the caller may change.
     */
    public static List<TreeNode<PropertyChain>> getChildPropertyChainTreeNodes(TreeNode<PropertyChain> treeNode, String propertyName) {
        // Unlike the lookup above, this method dereferences treeNode at once, so treeNode must not
        // be null; an empty list means no match.
        List<TreeNode<PropertyChain>> children = new ArrayList<TreeNode<PropertyChain>>();
        for (TreeNode<PropertyChain> child : treeNode.getChildren()) {
            if (StringUtils.equals(child.getData().getPropertyName(), propertyName)) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Sorts by property index, then by property name (a missing name first).
     */
    public static void sortTreeNodesByPropertyIndexThenPropertyName(List<TreeNode<PropertyChain>> treeNodes) {
        Collections.sort(treeNodes, new Comparator<TreeNode<PropertyChain>>() {
            @Override
            public int compare(TreeNode<PropertyChain> o1, TreeNode<PropertyChain> o2) {
                // Integer.compare orders the indexes without subtraction overflow. Example:
                // indexes 2, -1, 0 sort to -1, 0, 2.
                int result = Integer.compare(o1.getData().getPropertyIndex(), o2.getData().getPropertyIndex());
                // Names break ties case-sensitively, so "X" sorts before "a". Collections.sort is
                // stable, so entries that tie fully keep their list order.
                return result != 0 ? result : StringUtils.defaultString(o1.getData().getPropertyName())
                        .compareTo(StringUtils.defaultString(o2.getData().getPropertyName()));
            }
        });
    }

    /**
     * The master shapes the context inherits from: the shape of its base master named by its base
     * master shape id, or, without one, the master's top-level shapes. Empty when the context has
     * no base master or the master is unknown.
     */
    public static Iterable<ShapeFacade> getMasterShapeFacades(PropertyContext context) {
        List<ShapeFacade> shapeFacades = new ArrayList<ShapeFacade>();
        // A negative base master id skips the project lookup; an unknown id also ends with no
        // facade.
        MasterFacade masterFacade = context.getBaseMasterId() < 0 ? null
                : context.getProjectFacade().getMasterFacade(context.getBaseMasterId());
        if (masterFacade != null) {
            // A base master shape id that is set but not found gives an empty result, with no
            // fallback to the top-level shapes.
            if (context.getBaseMasterShapeId() >= 0) {
                ShapeFacade shapeFacade = masterFacade.getShapeFacade(context.getBaseMasterShapeId());
                if (shapeFacade != null) {
                    shapeFacades.add(shapeFacade);
                }
            } else {
                shapeFacades.addAll(masterFacade.getShapeFacades());
            }
        }
        return shapeFacades;
    }

    /**
     * A copy of the tree holding only the root's children named by the property types, with their
     * whole subtrees. The chains are shared with the source tree, not copied.
     */
    public static TreeNode<PropertyChain> buildPrunedTree(TreeNode<PropertyChain> treeNode, PropertyType[]... propertyTypeArrays) {
        List<String> names = new ArrayList<String>();
        // Names from all the arrays are flattened into one list; repeats do no harm because the
        // other overload collects them into a set.
        for (PropertyType[] propertyTypes : propertyTypeArrays) {
            for (PropertyType propertyType : propertyTypes) {
                names.add(propertyType.getName());
            }
        }
        return buildPrunedTree(treeNode, names.toArray(new String[names.size()]));
    }

    /**
     * A copy of the tree holding only the root's children with the names, with their whole
     * subtrees. The chains are shared with the source tree, not copied.
     */
    public static TreeNode<PropertyChain> buildPrunedTree(TreeNode<PropertyChain> treeNode, String... propertyNames) {
        Set<String> names = new HashSet<String>();
        Collections.addAll(names, propertyNames);
        // The root keeps the source root's chain and is never tested itself. Only its direct
        // children are tested, and each kept child brings all its descendants. Example: the names
        // {X} over a row with children X, Y and A keep only X.
        TreeNode<PropertyChain> root = new TreeNode<PropertyChain>(treeNode.getData());
        for (TreeNode<PropertyChain> child : treeNode.getChildren()) {
            if (names.contains(child.getData().getPropertyName())) {
                root.addChild(copyTree(child));
            }
        }
        return root;
    }

    private static TreeNode<PropertyChain> copyTree(TreeNode<PropertyChain> treeNode) {
        // Recursion depth equals the subtree depth. Every node is new, so adding or removing
        // children in the copy leaves the source tree unchanged.
        TreeNode<PropertyChain> copy = new TreeNode<PropertyChain>(treeNode.getData());
        for (TreeNode<PropertyChain> child : treeNode.getChildren()) {
            copy.addChild(copyTree(child));
        }
        return copy;
    }
}
