// Stands in for the host's confluence.pages.Draft: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.search.service.ContentTypeEnum;

/** An unpublished page or blog post of one user; pageId names the published content it edits, 0 for new content. */
public class Draft extends SpaceContentEntityObject {
    private String draftType = "page";
    private long pageId;

    @Override
    public String getType() {
        return "draft";
    }

    @Override
    public ContentTypeEnum getTypeEnum() {
        return ContentTypeEnum.DRAFT;
    }

    @Override
    public boolean isDraft() {
        return true;
    }

    public String getDraftType() {
        return draftType;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }
}
