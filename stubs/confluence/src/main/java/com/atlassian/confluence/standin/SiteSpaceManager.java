// Stand-in for the host's SpaceManager: spaces of the in-memory site.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class SiteSpaceManager implements SpaceManager {
    private final Site site;
    private final SitePageManager pageManager;

    SiteSpaceManager(Site site, SitePageManager pageManager) {
        this.site = site;
        this.pageManager = pageManager;
    }

    @Override
    public Space getSpace(String spaceKey) {
        return spaceKey == null ? null : site.spaces.get(spaceKey);
    }

    /** A user's personal space has the key "~" + user name. */
    @Override
    public Space getPersonalSpace(ConfluenceUser user) {
        return user == null ? null : site.spaces.get("~" + user.getName());
    }

    @Override
    public String getSpaceFromPageId(long pageId) {
        Space space = Site.spaceOf(site.getById(pageId));
        return space == null ? null : space.getKey();
    }

    @Override
    public List<Space> getAllSpaces() {
        return site.spaces.values().stream().sorted(Comparator.comparing(Space::getKey)).collect(Collectors.toCollection(ArrayList::new));
    }

    /** The spaces of the query's type on which its user holds its permission (either when not given). */
    @Override
    public List<Space> getAllSpaces(SpacesQuery query) {
        return getAllSpaces().stream()
                .filter(s -> query.getSpaceType() == null || s.getSpaceType() == query.getSpaceType())
                .filter(s -> query.getPermission() == null || site.hasSpacePermission(query.getUser(), query.getPermission(), s))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public ListBuilder<Space> getSpaces(SpacesQuery query) {
        List<Space> spaces = getAllSpaces(query);
        return (start, end) -> new ArrayList<>(spaces.subList(Math.min(start, spaces.size()), Math.min(end, spaces.size())));
    }

    /** A global space with a home page; its creator gets every space permission. */
    @Override
    public Space createSpace(String key, String name, String description, User creator) {
        return create(key, name, description, creator, SpaceType.GLOBAL);
    }

    public Space createPersonalSpace(ConfluenceUser user) {
        return create("~" + user.getName(), user.getFullName(), "", user, SpaceType.PERSONAL);
    }

    /**
     * The description argument is never stored in this stub, unlike Confluence, which saves it as
     * the space's description.
     */
    private Space create(String key, String name, String description, User creator, SpaceType type) {
        Space space = new Space(key);
        space.setId(site.nextId());
        space.setName(name);
        space.setSpaceType(type);
        if (creator instanceof ConfluenceUser) {
            space.setCreator((ConfluenceUser) creator);
        }
        site.spaces.put(key, space);
        if (creator != null) {
            site.grant(key, creator.getName(), Site.SPACE_PERMISSIONS.toArray(new String[0]));
        }
        Page home = new Page();
        home.setTitle(name + " Home");
        home.setSpace(space);
        home.setCreator(space.getCreator());
        pageManager.saveContentEntity(home, DefaultSaveContext.DEFAULT);
        space.setHomePage(home);
        return space;
    }
}
