package com.solmeno.plugin.confluence.api.v1.dto;

import com.solmeno.plugin.confluence.util.FormatHelper;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "draft")
public class DiagramDraft {
    @XmlElement
    private String id;

    @XmlElement
    private long createDate;

    @XmlElement
    private String friendlyDate;

    @XmlElement
    private String location;

    @XmlElement
    private String userKey;

    @XmlElement
    private String content;

    public DiagramDraft() {

    }

    public DiagramDraft(String draftId, String userKey, Date lastModified, String content, FormatHelper formatHelper) {
        this.id = draftId;
        // Stores the epoch milliseconds of the last modification under the name createDate. A null
        // lastModified throws here.
        this.createDate = lastModified.getTime();
        this.friendlyDate = formatHelper.getDateFormatter().formatDateTime(lastModified);
        this.userKey = userKey;
        this.content = content;
        // Builds the location from the id, so a draft id abc gives /diagrams/drafts/abc. A null id
        // puts the text null into the path.
        this.location = "/diagrams/drafts/" + draftId;
    }

    public String getId() {
        return id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }
}
