package com.solmeno.transform.visio.v2013.property;

import com.solmeno.transform.visio.v2013.model.Property;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A convenience class that links together a group of properties with a single name
 * and/or index.
 *
 */
public class PropertyChain {

    /**
     * Contains all nodes in the chain. Each node is provided both a property and
     * a context so that if the length of the list is greater than one, the
     * origin of the node can be easily determined.
     */
    private final List<Node> nodes = Lists.newLinkedList();

    private final String propertyName;

    /**
     * -1 means the chain has no index. mergePropertyChainTree keys a chain by index when this is
     * >= 0, and by name otherwise.
     */
    private final int propertyIndex;

    /**
     * Constructor. Specifies a chain for the given <b>property name</b>.
     *
     * @param propertyName
     */
    public PropertyChain(String propertyName) {
        this.propertyName = propertyName;
        // Because the index is -1, addNode also requires each added property to report index -1,
        // not just a matching name.
        this.propertyIndex = -1;
    }

    /**
     * Constructor. Specifies a chain for the given <b>property index</b>.
     *
     * @param propertyIndex
     */
    public PropertyChain(int propertyIndex) {
        // With a null name, the name check in addNode applies only when the index is negative. In
        // that case it accepts only properties whose name is null.
        this.propertyName = null;
        this.propertyIndex = propertyIndex;
    }

    /**
     * Constructor. Specifies a chain for the given <b>property name</b> and
     * <b>property index</b> (this is useful when setting nested property trees
     * which may have both a name and index, and may have to mix and match
     * between them).
     *
     * @param propertyName
     * @param propertyIndex
     */
    public PropertyChain(String propertyName, int propertyIndex) {
        this.propertyName = propertyName;
        this.propertyIndex = propertyIndex;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public int getPropertyIndex() {
        return propertyIndex;
    }

    public List<Node> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    /**
     * Matches contexts by identity (==). A node added with an equal but distinct context instance
     * is not returned.
     */
    public List<Node> getNodes(PropertyContext sourceContext) {
        List<Node> contextInfos = Lists.newLinkedList();
        for (Node info : this.nodes) {
            if (info.getSourceContext() == sourceContext) {
                contextInfos.add(info);
            }
        }
        return Collections.unmodifiableList(contextInfos);
    }

    /**
     * A null property skips both checks, which lets the root record its context. The index is
     * always checked; the name only when the chain has no index. For example, chain ("Fill", 2)
     * accepts any name at index 2.
     */
    public PropertyChain addNode(PropertyContext sourceContext, Property property) {
        if (property != null) {
            if ((propertyIndex < 0) && (!StringUtils.equals(propertyName, property.getName()))) {
                throw new IllegalArgumentException("Property name does not match chain.");
            }
            if (propertyIndex != property.getIndex()) {
                throw new IllegalArgumentException("Property index does not match chain.");
            }
        }
        Node newInfo = new Node(sourceContext, property);
        nodes.add(newInfo);
        return this;
    }

    /**
     * Each node is revalidated against this chain. A mismatch throws partway through, and the
     * nodes added before it stay in the chain.
     */
    public PropertyChain addNodes(Iterable<Node> nodes) {
        for(Node node : nodes) {
            addNode(node.getSourceContext(), node.getProperty());
        }
        return this;
    }

    @Override
    public String toString() {
        return (nodes.isEmpty()) ? "<Empty>": StringUtils.join(nodes, " | ");
    }

    public class Node {
        private final PropertyContext sourceContext;

        private final Property property;

        private Node(PropertyContext context, Property property) {
            this.sourceContext = context;
            this.property = property;
        }

        public PropertyContext getSourceContext() {
            return sourceContext;
        }

        public Property getProperty() {
            return property;
        }

        @Override
        public String toString() {
            // Nodes without a property, such as the root's context marker, print only their
            // context.
            if(property != null) {
                StringBuilder stringBuilder = new StringBuilder(64)
                        .append(sourceContext.toString() + ":");
                if(property.getName() != null) {
                    stringBuilder.append(" \"" + property.getName() + "\"");
                }
                if(property.getIndex() >= 0) {
                    stringBuilder.append(" (Index " + property.getIndex() + ")");
                }
                if(property.getValue() != null) {
                    stringBuilder.append(" = \"" + property.getValue() + "\"");
                }
                return stringBuilder.toString();
            } else {
                return sourceContext.toString();
            }
        }

    }
}
