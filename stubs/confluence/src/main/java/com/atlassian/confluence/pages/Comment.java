// Stands in for the host's confluence.pages.Comment: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.service.ContentTypeEnum;

public class Comment extends ContentEntityObject {
    private ContentEntityObject container;

    @Override
    public String getType() {
        return "comment";
    }

    @Override
    public ContentTypeEnum getTypeEnum() {
        return ContentTypeEnum.COMMENT;
    }

    public ContentEntityObject getContainer() {
        return container;
    }

    public void setContainer(ContentEntityObject container) {
        this.container = container;
    }

    @Override
    public String getUrlPath() {
        return container.getUrlPath() + "&focusedCommentId=" + getId();
    }
}
