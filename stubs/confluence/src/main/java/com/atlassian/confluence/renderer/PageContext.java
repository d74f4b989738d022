// Stands in for the host's confluence.renderer.PageContext: only the members the plug-in calls.
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.renderer.RenderContext;

/** The content a render works on; a context made for a comment or attachment works on the page that holds it. */
public class PageContext extends RenderContext {
    private final ContentEntityObject entity;
    private final PageContext originalContext;

    public PageContext(ContentEntityObject entity) {
        this.entity = owner(entity);
        this.originalContext = this;
    }

    public PageContext(ContentEntityObject entity, PageContext originalContext) {
        this.entity = owner(entity);
        this.originalContext = originalContext == null ? this : originalContext;
    }

    private static ContentEntityObject owner(ContentEntityObject entity) {
        if (entity instanceof Attachment) {
            entity = ((Attachment) entity).getContainer();
        }
        return entity instanceof Comment ? ((Comment) entity).getContainer() : entity;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public PageContext getOriginalContext() {
        return originalContext;
    }

    public String getPageTitle() {
        return entity == null ? null : entity.getTitle();
    }

    public String getSpaceKey() {
        return entity instanceof SpaceContentEntityObject ? ((SpaceContentEntityObject) entity).getSpaceKey() : null;
    }
}
