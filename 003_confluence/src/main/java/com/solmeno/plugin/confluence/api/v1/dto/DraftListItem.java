/*
 * Describes one diagram draft in a draft listing, together with the page it belongs to and that
 * page's space. The constructor fills the fields. When a Content is present it supplies the page
 * id, title, web link and status; when it is absent, only the status marks the draft as orphaned.
 * Only draftId has a getter, and the other fields reach clients through JAXB field access.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.link.LinkType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "draftListItem")
public class DraftListItem {
    /**
     * These are the status strings written to pageStatus. They are package-private so other
     * classes in this package can compare against them.
     */
    static final String STATUS_DRAFT = "DRAFT";
    static final String STATUS_PUBLISHED = "PUBLISHED";
    static final String STATUS_ORPHANED = "ORPHANED";

    @XmlElement
    private String draftId;

    @XmlElement
    private String diagramName;

    @XmlElement
    private String pageStatus = null;

    @XmlElement
    private String pageName = null;

    @XmlElement
    private long pageId = 0;

    @XmlElement
    private String pageUrl = null;

    @XmlElement
    private boolean isPageDraft = false;

    @XmlElement
    private String lastModified;

    @XmlElement
    private String spaceName = null;

    @XmlElement
    private String userKey = null;

    public DraftListItem(String draftId, String diagramName, String userKey, Content content, Space space, String lastModified) {
        this.draftId = draftId;
        this.diagramName = diagramName;
        this.lastModified = lastModified;
        this.userKey = userKey;

        // Without content, pageId stays 0, and pageName and pageUrl stay null.
        if (content != null) {
            this.pageId = content.getId().asLong();
            this.pageName = content.getTitle();
            this.pageUrl = content.getLinks().get(LinkType.WEB_UI).getPath();
            // Only CURRENT maps to PUBLISHED; any other content status, a page draft for example,
            // maps to DRAFT.
            this.pageStatus = content.getStatus().equals(ContentStatus.CURRENT) ? STATUS_PUBLISHED : STATUS_DRAFT;
        } else {
            this.pageStatus = STATUS_ORPHANED;
        }

        // A null space leaves spaceName null, whether or not content was given.
        if (space != null) {
            this.spaceName = space.getName();
        }
    }

    public String getDraftId() {
        return draftId;
    }
}
