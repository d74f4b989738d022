// Stands in for the host's user.User: only the members the plug-in calls.
package com.atlassian.user;

public interface User {
    String getName();

    String getFullName();

    String getEmail();
}
