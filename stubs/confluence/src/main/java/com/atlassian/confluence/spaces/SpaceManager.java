// Stands in for the host's confluence.spaces.SpaceManager: only the members the plug-in calls.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

import java.util.List;

public interface SpaceManager {
    Space getSpace(String spaceKey);

    Space getPersonalSpace(ConfluenceUser user);

    String getSpaceFromPageId(long pageId);

    List<Space> getAllSpaces();

    List<Space> getAllSpaces(SpacesQuery query);

    ListBuilder<Space> getSpaces(SpacesQuery query);

    Space createSpace(String key, String name, String description, User creator);
}
