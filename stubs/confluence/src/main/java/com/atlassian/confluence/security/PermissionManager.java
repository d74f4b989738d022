// Stands in for the host's confluence.security.PermissionManager: only the members the plug-in calls.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

public interface PermissionManager {
    boolean hasPermission(User user, Permission permission, Object target);

    boolean hasCreatePermission(User user, Object container, Class<?> typeToCreate);

    boolean isConfluenceAdministrator(User user);
}
