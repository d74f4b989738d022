// Stands in for the host's confluence.pages.CommentManager: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;

import java.util.Date;
import java.util.List;

public interface CommentManager {
    List<Comment> getPageComments(long contentId, Date since, String excludedUserName);

    void saveContentEntity(ContentEntityObject content, ContentEntityObject previousVersion, SaveContext saveContext);
}
