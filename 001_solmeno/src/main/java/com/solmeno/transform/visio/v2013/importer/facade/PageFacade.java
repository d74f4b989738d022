package com.solmeno.transform.visio.v2013.importer.facade;

import com.solmeno.transform.visio.v2013.model.Page;

import java.util.Collection;

/**
 * Facade over one Page. Shape access comes from ShapeCollectionFacade, and the connection lookups
 * for that page are declared here.
 */
public interface PageFacade extends ShapeCollectionFacade {

    // -------------------------------------------------------------------------
    // Page Data
    // -------------------------------------------------------------------------

    public Page getPage();

    /**
     * Callers treat null as "no background page". ThemeEvaluationUtils checks for null before it
     * reads the first background shape.
     */
    public PageFacade getBackgroundPageFacade();

    // -------------------------------------------------------------------------
    // Connection Data
    // -------------------------------------------------------------------------

    /**
     * Returns a collection that represents all connections between shapes on the
     * page. In cases where a connection line is split into multiple connections
     * for the purpose of routing (typically around an external object), the
     * separate connections will be combined into one conceptual connection.
     * 
     * @return
     */
    public Collection<ConnectionFacade> getConnections();

    /**
     * Returns a collection of connections that originate at the specified
     * shape (e.g. are "owned" by that shape).
     * 
     * @param sourceShapeFacade
     * @return
     */
    public Collection<ConnectionFacade> getSourceConnections(ShapeFacade sourceShapeFacade);

    /**
     * Returns the collection of connections that terminate at the specified
     * shape.
     * 
     * @param targetShapeFacade
     * @return
     */
    public Collection<ConnectionFacade> getTargetConnections(ShapeFacade targetShapeFacade);

}
