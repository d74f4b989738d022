package com.solmeno.plugin.confluence.util;

import java.io.Serializable;
import java.util.List;

/**
 *  Wrapper class for representing the batch start request body.
 */
public class BatchStartRequestObject implements Serializable  {

    private static final Long serialVersionUID = 1L;

    /**
     * The public fields carry the request body as received; pageObjects and selectedSpaces stay
     * null when built through the no-argument constructor.
     */
    public List<BatchStartPageObject> pageObjects;
    public Boolean replace = false;
    public Integer diagramCount = 0;
    public List<String> selectedSpaces;

    /**
     * Overwrites the defaults of false and 0, so passing null here leaves replace or diagramCount
     * null.
     */
    public BatchStartRequestObject(List<BatchStartPageObject> batchStartPageObjectList,
                                   Boolean replace,
                                   Integer diagramCount,
                                   List<String> selectedSpaces) {
        // this is a value object, so just set the values directly
        this.pageObjects = batchStartPageObjectList;
        this.replace = replace;
        this.diagramCount = diagramCount;
        this.selectedSpaces = selectedSpaces;
    }

    // no-parameter constructor used for deserialization
    public BatchStartRequestObject() {
    }
}
