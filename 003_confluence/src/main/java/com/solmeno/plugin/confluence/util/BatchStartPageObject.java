/*
 * Holds one page's entry in a batch start request: a page id and the ids of diagrams on that page.
 * toString renders the object as JSON through Gson. equals and hashCode both compare pageId and
 * diagramIds, so two entries with the same page and the same ids in the same order are equal.
 */
package com.solmeno.plugin.confluence.util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *  Format of the JSON object for the page objects in the batch start request body.
 *      Sample JSON: { pageId: xxx, diagramIds: [a, b, c] }
 */
public class BatchStartPageObject implements Serializable {

    private static final Long serialVersionUID = 1L;

    public Long pageId;
    public ArrayList<Long> diagramIds;

    /**
     * Starts with an empty list so callers can add diagram ids one at a time without a null check.
     */
    public BatchStartPageObject(Long pageId) {
        this.pageId = pageId;
        this.diagramIds = new ArrayList<Long>();
    }

    @Override
    public String toString() {
        // A new Gson serializes the public fields, e.g. pageId 5 with ids 1 and 2 gives
        // {"pageId":5,"diagramIds":[1,2]}; a null field is left out.
        return new Gson().toJson(this);
    }

    // no-parameter constructor used for deserialization
    public BatchStartPageObject() {
    }

    public BatchStartPageObject(Long pageId, ArrayList<Long> diagramIds) {
        this.pageId = pageId;
        this.diagramIds = diagramIds;
    }

    public Long getPageId() {
        return pageId;
    }

    public ArrayList<Long> getDiagramIds() {
        return diagramIds;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public void setDiagramIds(ArrayList<Long> diagramIds) {
        this.diagramIds = diagramIds;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BatchStartPageObject)) {
            return false;
        }
        BatchStartPageObject other = (BatchStartPageObject) o;
        // canEqual lets a subclass refuse equality, which keeps equals symmetric between this
        // class and its subclasses.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisPageId = this.getPageId();
        Object otherPageId = other.getPageId();
        if (thisPageId == null ? otherPageId != null : !thisPageId.equals(otherPageId)) {
            return false;
        }
        Object thisDiagramIds = this.getDiagramIds();
        Object otherDiagramIds = other.getDiagramIds();
        if (thisDiagramIds == null ? otherDiagramIds != null : !thisDiagramIds.equals(otherDiagramIds)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof BatchStartPageObject;
    }

    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $pageId = this.getPageId();
        // A null field adds 43 in place of a hash; with both fields null the result is
        // (1*59+43)*59+43 = 6061.
        result = result * 59 + ($pageId == null ? 43 : $pageId.hashCode());
        Object $diagramIds = this.getDiagramIds();
        result = result * 59 + ($diagramIds == null ? 43 : $diagramIds.hashCode());
        return result;
    }
}
