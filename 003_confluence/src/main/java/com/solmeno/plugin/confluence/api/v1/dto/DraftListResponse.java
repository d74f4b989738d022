/*
 * Holds one page of draft summaries under a "draftList" root. It echoes back the offset and limit
 * that produced the page, so a client can ask for the next one. With no getters, the values reach
 * the output only through field access.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "draftList")
public class DraftListResponse {

    @XmlElement private List<DraftListItem> drafts;
    @XmlElement private int offset;
    @XmlElement private int limit;

    public DraftListResponse(List<DraftListItem> drafts, int offset, int limit) {
        this.drafts = drafts;
        this.offset = offset;
        this.limit = limit;
    }
}
