/*
 * Wraps a model Shape together with its owner, so that one shape is both a property context and a
 * collection of sub-shapes. getOwnerFacade leads up to the containing page, master or group, and
 * getType reads the raw Type attribute as the enum.
 */
package com.solmeno.transform.visio.v2013.importer.facade;

import com.solmeno.transform.visio.v2013.model.Shape;

import java.util.Collection;

/**
 * Facade over one Shape, placed in the page, master or group shape that owns it.
 */
public interface ShapeFacade extends ShapeCollectionFacade {

    /**
     * The Visio shape types; a shape without a known Type counts as Shape.
     */
    public enum Type {
        Shape, Group, Guide, Foreign
    }

    public Shape getShape();

    public Type getType();

    public ShapeCollectionFacade getOwnerFacade();

    /**
     * Names to look the shape up by in the mapping, most specific first: the shape's own names,
     * then those of its masters.
     */
    public Collection<String> getPossibleNames();

    public boolean isDeleted();
}
