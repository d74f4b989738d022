/*
 * Marshals a diagram's revision history as a <historyResponse> element holding a revision count
 * and a wrapped list of revisions. Each revision is built from one Confluence attachment using the
 * shared FormatHelper.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.atlassian.confluence.pages.Attachment;
import com.solmeno.plugin.confluence.util.FormatHelper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "historyResponse")
public class DiagramHistoryResponse {
    @XmlElement
    private int numRevisions;

    /**
     * With a wrapper named after the field and items named revisions, the list appears as a
     * revisions element containing revisions children.
     */
    @XmlElementWrapper
    @XmlElement(name = "revisions")
    private List<DiagramElement> revisions;

    public DiagramHistoryResponse() {
        this.revisions = new ArrayList<DiagramElement>();
    }

    /**
     * numRevisions is stored as given and is not checked against attachments.size(), so the count
     * and the list length can differ. The list keeps the order of the attachments.
     */
    public DiagramHistoryResponse(int numRevisions, List<Attachment> attachments, FormatHelper formatHelper) {
        this.numRevisions = numRevisions;
        this.revisions = new ArrayList<DiagramElement>();
        for (Attachment att : attachments) {
            this.revisions.add(new DiagramElement(att, formatHelper));
        }
    }

    public int getNumRevisions() {
        return numRevisions;
    }

    public List<DiagramElement> getRevisions() {
        return revisions;
    }
}
