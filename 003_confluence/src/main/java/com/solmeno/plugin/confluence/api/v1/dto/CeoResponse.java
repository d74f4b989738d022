/*
 * A <ceo> element holding a page id and an attachment id, both as primitive longs.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A page and one diagram attachment on it, by id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ceo")
public class CeoResponse {
    @XmlElement private long pageId;
    @XmlElement private long attachmentId;

    /**
     * For JAXB; both ids stay 0.
     */
    public CeoResponse() {
    }

    public CeoResponse(long pageId, long attachmentId) {
        this.pageId = pageId;
        this.attachmentId = attachmentId;
    }
}
