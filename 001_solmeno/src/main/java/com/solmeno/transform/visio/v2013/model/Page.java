/*
 * Gives one page's identity, view centre and scale, background link, and the same style and
 * inheritance ids that a shape or master carries. Shapes are enumerated by pairing getShapeIds
 * with getShape, and getConnections holds the glue between them.
 */
package com.solmeno.transform.visio.v2013.model;

import java.util.Collection;
import java.util.Set;

/**
 * A drawing page: its page sheet properties, view settings, connections and shapes by id (nested
 * ones included, parents first).
 */
public interface Page {

    public int getId();

    public String getName();

    public String getNameU();

    public double getViewScale();

    public double getViewCenterX();

    public double getViewCenterY();

    public Collection<Connection> getConnections();

    public boolean isBackground();

    public int getBackgroundPageId();

    public PropertyBag getPropertyBag();

    public int getLineStyleId();

    public int getFillStyleId();

    public int getTextStyleId();

    public int getBaseMasterId();

    public int getBaseMasterShapeId();

    public int getOwnerPageId();

    public Shape getShape(int id);

    public Set<Integer> getShapeIds();
}
