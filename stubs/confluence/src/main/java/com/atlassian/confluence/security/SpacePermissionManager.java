// Stands in for the host's confluence.security.SpacePermissionManager: only the members the plug-in calls.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

public interface SpacePermissionManager {
    boolean hasPermission(String permission, Space space, User user);
}
