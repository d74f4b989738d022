/*
 * Lets pages, masters and group shapes be walked alike. Callers read scale, size and transform to
 * place content, then look shapes up by id or iterate the ones held directly. Because it extends
 * PropertyContext, the same object also feeds property evaluation.
 */
package com.solmeno.transform.visio.v2013.importer.facade;

import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.visio.v2013.property.PropertyContext;

import java.util.Collection;

/**
 * A property context that holds shapes: a page, a master or a shape with sub-shapes. Its
 * transform maps the coordinates of the shapes it holds onto the canvas.
 */
public interface ShapeCollectionFacade extends PropertyContext {

    public UnitValue getScale();

    public Point getSize();

    public Transform getTransform();

    /**
     * Any shape of the collection by id, nested ones included; null when unknown.
     */
    public ShapeFacade getShapeFacade(int id);

    public boolean containsShapes();

    /**
     * The shapes held directly (for a page, every shape by id; see PageFacadeAdapter).
     */
    public Collection<ShapeFacade> getShapeFacades();
}
