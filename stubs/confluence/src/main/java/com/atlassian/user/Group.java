// Stands in for the host's user.Group: only the members the plug-in calls.
package com.atlassian.user;

public interface Group {
    String getName();
}
