// Stands in for the host's confluence.pages.actions.AbstractPageAction: only the members the plug-in calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.spring.container.ContainerManager;

/** An action on one page or blog post; the host sets it (from the request's pageId) before execute. */
public class AbstractPageAction extends ConfluenceActionSupport {
    protected PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");

    private AbstractPage page;

    public AbstractPage getPage() {
        return page;
    }

    public void setPage(AbstractPage page) {
        this.page = page;
    }
}
