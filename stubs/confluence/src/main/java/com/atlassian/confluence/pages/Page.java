// Stands in for the host's confluence.pages.Page: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.search.service.ContentTypeEnum;

/** The page tree is not kept: nothing reads it. */
public class Page extends AbstractPage {
    @Override
    public String getType() {
        return "page";
    }

    @Override
    public ContentTypeEnum getTypeEnum() {
        return ContentTypeEnum.PAGE;
    }

    public void setParentPage(Page parent) {
    }

    public void addChild(Page child) {
    }
}
