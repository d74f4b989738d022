// Stands in for the host's confluence.pages.BlogPost: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.search.service.ContentTypeEnum;

public class BlogPost extends AbstractPage {
    @Override
    public String getType() {
        return "blogpost";
    }

    @Override
    public ContentTypeEnum getTypeEnum() {
        return ContentTypeEnum.BLOG;
    }

    @Override
    public String getUrlPath() {
        return "/pages/viewblogpost.action?pageId=" + getId();
    }
}
