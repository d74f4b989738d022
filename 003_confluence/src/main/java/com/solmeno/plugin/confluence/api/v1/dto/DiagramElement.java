/*
 * Builds a <diagram> element from one attachment version. Id, file name, container id, version and
 * media type come from the Attachment. The date is kept both as epoch milliseconds and as text
 * formatted by FormatHelper, and location points at /diagrams/{id}. The no-argument constructor
 * with setGon and setVersion gives an element with only those values set, and every other field 0
 * or null.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.atlassian.confluence.pages.Attachment;
import com.solmeno.plugin.confluence.util.FormatHelper;

import java.util.Date;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A diagram as the REST API returns it: one version of its attachment, or (for templates and
 * imports) only its gon content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "diagram")
public class DiagramElement {
    @XmlElement private long id;
    @XmlElement private String name;
    @XmlElement private long ceoid;
    @XmlElement private int version;
    @XmlElement private String contentType;
    /**
     * Epoch milliseconds; stays 0 when the attachment has no modification date.
     */
    @XmlElement private long createDate;
    @XmlElement private String friendlyDate;
    @XmlElement private String author;
    @XmlElement private String location;
    /**
     * Null unless setGon was called; the attachment constructor never fills it.
     */
    @XmlElement private Map<String, Object> gon;

    public DiagramElement() {
    }

    /**
     * formatHelper is used only when a date exists, so it must be non-null whenever the attachment
     * has a modification date.
     */
    public DiagramElement(Attachment attachment, FormatHelper formatHelper) {
        this.id = attachment.getId();
        this.name = attachment.getFileName();
        this.ceoid = attachment.getContainer().getId();
        this.version = attachment.getVersion();
        this.contentType = attachment.getMediaType();
        // The date of this version, which is when it was last modified.
        Date date = attachment.getLastModificationDate();
        if (date != null) {
            this.createDate = date.getTime();
            this.friendlyDate = formatHelper.getDateFormatter().formatDateTime(date);
        }
        // With no last modifier, author stays null.
        if (attachment.getLastModifier() != null) {
            this.author = attachment.getLastModifier().getFullName();
        }
        // Built from the attachment id, e.g. id 42 gives "/diagrams/42".
        this.location = "/diagrams/" + this.id;
    }

    /**
     * Overrides the version read from the attachment.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public void setGon(Map<String, Object> gon) {
        this.gon = gon;
    }
}
