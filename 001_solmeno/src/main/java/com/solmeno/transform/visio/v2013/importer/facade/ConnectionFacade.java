/*
 * Read-only view of a glue relation. The connector is the source, and the glued shape is the
 * target.
 */
package com.solmeno.transform.visio.v2013.importer.facade;

/**
 * A connector end glued to a shape: which end (START or END), the connector (source) and the shape
 * it is glued to (target).
 */
public interface ConnectionFacade {

    public enum Type {
        START, END
    }

    public Type getType();

    public ShapeFacade getSource();

    public ShapeFacade getTarget();
}
