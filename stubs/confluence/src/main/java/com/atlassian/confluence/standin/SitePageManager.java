// Stand-in for the host's PageManager: pages and blog posts of the in-memory site.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;

import java.util.List;
import java.util.stream.Collectors;

public class SitePageManager implements PageManager {
    private final Site site;

    SitePageManager(Site site) {
        this.site = site;
    }

    @Override
    public AbstractPage getAbstractPage(long id) {
        ContentEntityObject content = site.getById(id);
        return content instanceof AbstractPage ? (AbstractPage) content : null;
    }

    @Override
    public Page getPage(long id) {
        ContentEntityObject content = site.getById(id);
        return content instanceof Page ? (Page) content : null;
    }

    @Override
    public Page getPage(String spaceKey, String title) {
        return site.currentContents().stream()
                .filter(c -> c instanceof Page && spaceKey.equals(((Page) c).getSpaceKey()) && title.equals(c.getTitle()))
                .map(c -> (Page) c).findFirst().orElse(null);
    }

    @Override
    public List<BlogPost> getBlogPosts(Space space, boolean currentOnly) {
        // currentOnly is ignored: only current blog posts are ever returned, whereas Confluence
        // honours the flag.
        return site.currentContents().stream()
                .filter(c -> c instanceof BlogPost && space.getKey().equals(((BlogPost) c).getSpaceKey()))
                .map(c -> (BlogPost) c).collect(Collectors.toList());
    }

    @Override
    public ContentEntityObject getById(long id) {
        return site.getById(id);
    }

    @Override
    public void saveContentEntity(ContentEntityObject content, SaveContext saveContext) {
        // The save context is ignored here, unlike Confluence, where it carries flags such as
        // whether the edit is minor and whether notifications are suppressed.
        site.save(content, null);
    }

    @Override
    public void saveContentEntity(ContentEntityObject content, ContentEntityObject previousVersion, SaveContext saveContext) {
        site.save(content, previousVersion);
    }
}
