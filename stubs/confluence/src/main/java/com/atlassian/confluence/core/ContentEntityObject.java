// Stands in for the host's confluence.core.ContentEntityObject: only the members the plug-in calls.
package com.atlassian.confluence.core;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.core.bean.EntityObject;

import java.util.ArrayList;
import java.util.List;

/** A piece of content; the live object is the latest version, clones turned historical hold the older ones. */
public abstract class ContentEntityObject extends EntityObject implements Labelable, Searchable {
    private String title;
    private String bodyAsString = "";
    private ConfluenceUser creator;
    private ConfluenceUser lastModifier;
    private int version = 1;
    private String versionComment = "";
    private String contentStatus = "current";
    private boolean historical;
    private ContentEntityObject originalVersion;
    private List<Attachment> attachments = new ArrayList<>();
    private List<Label> labels = new ArrayList<>();

    public abstract String getType();

    public abstract ContentTypeEnum getTypeEnum();

    public String getIdAsString() {
        return String.valueOf(getId());
    }

    public ContentId getContentId() {
        return ContentId.of(getId());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayTitle() {
        return getTitle();
    }

    public String getBodyAsString() {
        return bodyAsString;
    }

    public void setBodyAsString(String bodyAsString) {
        this.bodyAsString = bodyAsString;
    }

    public String getUrlPath() {
        return "/pages/viewpage.action?pageId=" + getId();
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public void setCreator(ConfluenceUser creator) {
        this.creator = creator;
    }

    public ConfluenceUser getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(ConfluenceUser lastModifier) {
        this.lastModifier = lastModifier;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public void setVersionComment(String versionComment) {
        this.versionComment = versionComment;
    }

    public String getContentStatus() {
        return contentStatus;
    }

    public void setContentStatus(String contentStatus) {
        this.contentStatus = contentStatus;
    }

    public boolean isDeleted() {
        return "deleted".equals(contentStatus);
    }

    /**
     * Fixed to false here unless a subclass overrides it, while the host's class reports content
     * whose status is draft as a draft.
     */
    public boolean isDraft() {
        return false;
    }

    public boolean isLatestVersion() {
        return !historical;
    }

    public ContentEntityObject getLatestVersion() {
        return historical && originalVersion != null ? originalVersion : this;
    }

    public void convertToHistoricalVersion() {
        historical = true;
    }

    public void setOriginalVersion(ContentEntityObject originalVersion) {
        this.originalVersion = originalVersion;
    }

    public long getOriginalVersionId() {
        return originalVersion == null ? 0 : originalVersion.getId();
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(Attachment attachment) {
        attachment.setContainer(this);
        attachments.add(attachment);
    }

    public void removeAttachment(Attachment attachment) {
        attachments.remove(attachment);
    }

    @Override
    public List<Label> getLabels() {
        return labels;
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }

    @Override
    public Object clone() {
        ContentEntityObject copy = (ContentEntityObject) super.clone();
        copy.attachments = new ArrayList<>(attachments);
        copy.labels = new ArrayList<>(labels);
        return copy;
    }
}
