/*
 * Backs a PropertyBag with an ArrayList and a read-only flag that is fixed at construction.
 */
package com.solmeno.transform.visio.v2013.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list-backed PropertyBag. A read-only bag refuses add with UnsupportedOperationException.
 */
public class PropertyBagImpl implements PropertyBag {

    /**
     * Keeps duplicates and nulls. Nothing but add changes it, so a read-only bag always stays
     * empty.
     */
    private final List<Property> properties = new ArrayList<Property>();
    private final boolean readOnly;

    public PropertyBagImpl() {
        this(false);
    }

    public PropertyBagImpl(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void add(Property property) {
        if (readOnly) {
            throw new UnsupportedOperationException("The property bag is read-only.");
        }
        properties.add(property);
    }

    @Override
    public Iterable<Property> getPropertiesInOrderAdded() {
        // Returns a live read-only view: later adds show through it, and adding while iterating
        // over it can fail with ConcurrentModificationException.
        return Collections.unmodifiableList(properties);
    }
}
