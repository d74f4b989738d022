// Stand-in for the host's CommentManager: comments of the in-memory site.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class SiteCommentManager implements CommentManager {
    private final Site site;
    private final SitePageManager pageManager;

    SiteCommentManager(Site site, SitePageManager pageManager) {
        this.site = site;
        this.pageManager = pageManager;
    }

    /** The comments on the content made at or after since (all when null), but for those of excludedUserName. */
    @Override
    public List<Comment> getPageComments(long contentId, Date since, String excludedUserName) {
        return site.currentContents().stream()
                .filter(c -> c instanceof Comment && ((Comment) c).getContainer() != null && ((Comment) c).getContainer().getId() == contentId)
                .filter(c -> since == null || !c.getCreationDate().before(since))
                .filter(c -> excludedUserName == null || c.getCreator() == null || !excludedUserName.equals(c.getCreator().getName()))
                .map(c -> (Comment) c).collect(Collectors.toList());
    }

    @Override
    public void saveContentEntity(ContentEntityObject content, ContentEntityObject previousVersion, SaveContext saveContext) {
        pageManager.saveContentEntity(content, previousVersion, saveContext);
    }
}
