/*
 * Pairs the model Master with the shape-collection view the importer walks.
 */
package com.solmeno.transform.visio.v2013.importer.facade;

import com.solmeno.transform.visio.v2013.model.Master;

/**
 * Facade over one Master; its shape facades are the master's top-level shapes.
 */
public interface MasterFacade extends ShapeCollectionFacade {

    public Master getMaster();
}
