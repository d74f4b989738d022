// Stands in for the host's confluence.user.UserAccessor: only the members the plug-in calls.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.util.List;

public interface UserAccessor {
    ConfluenceUserPreferences getConfluenceUserPreferences(User user);

    boolean hasMembership(Group group, User user);

    boolean hasMembership(String groupName, String userName);

    Group getGroup(String name);

    List<String> getMemberNamesAsList(Group group);

    ConfluenceUser getUserByName(String name);

    ConfluenceUser getUserByKey(UserKey key);

    ConfluenceUser getExistingUserByKey(UserKey key);
}
