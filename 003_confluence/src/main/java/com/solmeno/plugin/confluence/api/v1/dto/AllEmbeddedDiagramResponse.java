/*
 * Extends the embedded-diagram response with fields for the admin list, all written as XML
 * attributes through direct field access. The constructor fills the inherited values and the view
 * count from the entity. Page URL, page name, space, title and link count are set afterwards
 * through setters, so until then they stay null or 0.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.solmeno.plugin.confluence.api.v1.ao.EmbDiagramEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An embedded diagram in the admin list: the entity's values plus its page, space, diagram title,
 * view count and the number of external links on the site.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class AllEmbeddedDiagramResponse extends EmbeddedDiagramResponse {

    /**
     * Boxed Long, copied from the entity once at construction.
     */
    @XmlAttribute private Long viewCount;
    @XmlAttribute private String pageURL;
    @XmlAttribute private String pageName;
    @XmlAttribute private String spaceName;
    @XmlAttribute private String title;
    /**
     * A primitive int, so it is written as 0 when setExternalLinkCount was never called.
     */
    @XmlAttribute private int externalLinkCount;

    public AllEmbeddedDiagramResponse(EmbDiagramEntity e) {
        super(e);
        this.viewCount = e.getViewCount();
    }

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExternalLinkCount(int externalLinkCount) {
        this.externalLinkCount = externalLinkCount;
    }
}
