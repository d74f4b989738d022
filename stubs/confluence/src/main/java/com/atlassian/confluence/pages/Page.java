// Stands in for the host's confluence.pages.Page: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.search.service.ContentTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class Page extends AbstractPage {
    private Page parent;
    private final List<Page> children = new ArrayList<>();

    @Override
    public String getType() {
        return "page";
    }

    @Override
    public ContentTypeEnum getTypeEnum() {
        return ContentTypeEnum.PAGE;
    }

    public Page getParent() {
        return parent;
    }

    public void setParentPage(Page parent) {
        this.parent = parent;
    }

    public List<Page> getChildren() {
        return children;
    }

    public void addChild(Page child) {
        children.add(child);
    }
}
