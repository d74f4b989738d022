/*
 * Holds one level of the property tree; getPropertiesInOrderAdded replays the add calls in order.
 */
package com.solmeno.transform.visio.v2013.model;

/**
 * The cells, rows or sections of one sheet, row or section, kept in the order they were added.
 */
public interface PropertyBag {

    public void add(Property property);

    public Iterable<Property> getPropertiesInOrderAdded();
}
