/*
 * Exposes one shape's identity, deletion flag, properties, raw text content, child shapes and
 * embedded foreign data. It also gives the style, master and owner-page ids that are followed for
 * inherited values. Child shapes nest, so a group forms a tree that is walked through
 * getChildShapes.
 */
package com.solmeno.transform.visio.v2013.model;

import java.io.Serializable;
import java.util.List;

/**
 * A shape of a page or master. Ids of absent styles, masters and pages are -1.
 */
public interface Shape {

    public int getId();

    public boolean isDeleted();

    public String getName();

    public String getNameU();

    public PropertyBag getPropertyBag();

    /**
     * The Type attribute (Shape, Group, Guide or Foreign), or null when absent.
     */
    public String getShapeType();

    public int getBaseMasterShapeId();

    /**
     * The mixed content of the shape's Text elements: strings and cp, pp and fld elements.
     */
    public List<Serializable> getTextXml();

    public List<Shape> getChildShapes();

    public int getLineStyleId();

    public int getFillStyleId();

    public int getTextStyleId();

    public int getBaseMasterId();

    public int getOwnerPageId();

    public ForeignData getForeignData();
}
