// Stands in for the host's confluence.pages.PageManager: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.spaces.Space;

import java.util.List;

public interface PageManager {
    AbstractPage getAbstractPage(long id);

    Page getPage(long id);

    Page getPage(String spaceKey, String title);

    List<BlogPost> getBlogPosts(Space space, boolean currentOnly);

    ContentEntityObject getById(long id);

    void saveContentEntity(ContentEntityObject content, SaveContext saveContext);

    void saveContentEntity(ContentEntityObject content, ContentEntityObject previousVersion, SaveContext saveContext);
}
