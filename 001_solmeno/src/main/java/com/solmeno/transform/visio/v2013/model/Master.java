/*
 * Gives one master's identity, its page sheet properties and its style, base-master and owner-page
 * ids; getShapeIds with getShape together enumerate its shapes.
 */
package com.solmeno.transform.visio.v2013.model;

import java.util.Set;

/**
 * A master: its page sheet properties and its shapes, nested ones included, by id.
 */
public interface Master {

    public int getId();

    public String getName();

    public String getNameU();

    public PropertyBag getPropertyBag();

    public Shape getShape(int id);

    public Set<Integer> getShapeIds();

    public int getLineStyleId();

    public int getFillStyleId();

    public int getTextStyleId();

    public int getBaseMasterId();

    public int getBaseMasterShapeId();

    public int getOwnerPageId();
}
