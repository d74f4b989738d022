// Stands in for the host's confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition: only the members the plug-in calls.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

import java.util.Map;

/** Reads the web context map: "page" and "attachment" entries, and the current user of the thread. */
public abstract class BaseConfluenceCondition implements Condition {
    @Override
    public void init(Map<String, String> params) throws PluginParseException {
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay(new WebInterfaceContext() {
            @Override
            public AbstractPage getPage() {
                return (AbstractPage) context.get("page");
            }

            @Override
            public Attachment getAttachment() {
                return (Attachment) context.get("attachment");
            }

            @Override
            public ConfluenceUser getCurrentUser() {
                return AuthenticatedUserThreadLocal.get();
            }
        });
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
