/*
 * Wraps one or more diagram drafts for marshalling by converting each ConfluenceDiagram into a
 * DraftElement with the given FormatHelper.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.util.FormatHelper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DraftResponse {

    /**
     * The list is public and created at declaration, so both constructors only append to it. There
     * is no no-argument constructor.
     */
    @XmlElement
    public List<DraftElement> drafts = new ArrayList<DraftElement>();

    public DraftResponse(ConfluenceDiagram draft, FormatHelper formatHelper) {
        DraftElement elem = new DraftElement(draft, formatHelper);
        this.drafts.add(elem);
    }

    /**
     * An empty input gives an empty drafts list, and the input order is kept.
     */
    public DraftResponse(List<ConfluenceDiagram> drafts, FormatHelper formatHelper) {
        for (ConfluenceDiagram draft : drafts) {
            this.drafts.add(new DraftElement(draft, formatHelper));
        }
    }
}
