// Stand-in for the host's UserAccessor: users and groups of the in-memory site.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.util.List;

/** Public with public methods: the plug-in calls getUserByName and getUserByKey by reflection. */
public class SiteUserAccessor implements UserAccessor {
    private final Site site;

    SiteUserAccessor(Site site) {
        this.site = site;
    }

    @Override
    public ConfluenceUserPreferences getConfluenceUserPreferences(User user) {
        SiteUser siteUser = user == null ? null : site.getUser(user.getName());
        return new ConfluenceUserPreferences(siteUser == null ? null : siteUser.getLocale());
    }

    @Override
    public boolean hasMembership(Group group, User user) {
        return group != null && user != null && site.isMember(group.getName(), user.getName());
    }

    @Override
    public boolean hasMembership(String groupName, String userName) {
        return site.isMember(groupName, userName);
    }

    @Override
    public Group getGroup(String name) {
        return site.getGroup(name);
    }

    @Override
    public List<String> getMemberNamesAsList(Group group) {
        return site.getMemberNames(group.getName());
    }

    @Override
    public ConfluenceUser getUserByName(String name) {
        return site.getUser(name);
    }

    @Override
    public ConfluenceUser getUserByKey(UserKey key) {
        return site.getUser(key);
    }

    @Override
    public ConfluenceUser getExistingUserByKey(UserKey key) {
        // This is the same lookup as getUserByKey here, but the host's getUserByKey can also
        // return users missing from the directory, and this method leaves those out.
        return site.getUser(key);
    }
}
