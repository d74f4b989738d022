/*
 * Models one node of a sheet's cell tree; rows and sections nest further properties in
 * getChildPropertyBag.
 */
package com.solmeno.transform.visio.v2013.model;

/**
 * A cell (name, value and unit), or a row or section holding its own properties. Index is -1 where
 * there is none.
 */
public interface Property {

    public String getName();

    public String getValue();

    public int getIndex();

    public String getUnit();

    public boolean isDeleted();

    public PropertyBag getChildPropertyBag();
}
