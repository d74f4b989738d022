// Stands in for the host's confluence.plugin.descriptor.web.WebInterfaceContext: only the members the plug-in calls.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.user.ConfluenceUser;

public interface WebInterfaceContext {
    AbstractPage getPage();

    Attachment getAttachment();

    ConfluenceUser getCurrentUser();
}
