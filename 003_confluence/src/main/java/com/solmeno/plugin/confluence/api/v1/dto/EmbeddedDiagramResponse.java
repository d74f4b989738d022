/*
 * Copies a stored embedded-diagram record into a response in which every value is written as an
 * XML attribute of a single element.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.solmeno.plugin.confluence.api.v1.ao.EmbDiagramEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class EmbeddedDiagramResponse {

    @XmlAttribute private String embedUrl;
    /**
     * Boxed, so a record without an attachment or page id yields an omitted attribute rather than
     * zero.
     */
    @XmlAttribute private Long attachmentId;
    @XmlAttribute private Long pageId;
    @XmlAttribute private String uid;
    /**
     * Primitive, so it is always written, as false for an inactive record.
     */
    @XmlAttribute private boolean activated;

    /**
     * Values are copied once here; later changes to the entity do not reach an already built
     * response.
     */
    public EmbeddedDiagramResponse(EmbDiagramEntity e) {
        this.embedUrl = e.getEmbedUrl();
        this.attachmentId = e.getAttachmentId();
        this.pageId = e.getPageId();
        this.uid = e.getUid();
        this.activated = e.isActivated();
    }

    public String getEmbedUrl() {
        return embedUrl;
    }

    public Long getAttachmentId() {
        return attachmentId;
    }

    public Long getPageId() {
        return pageId;
    }

    public String getUid() {
        return uid;
    }

    public boolean isActivated() {
        return activated;
    }
}
