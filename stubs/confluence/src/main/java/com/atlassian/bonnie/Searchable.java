// Stands in for the host's bonnie.Searchable: only the members the plug-in calls.
package com.atlassian.bonnie;

public interface Searchable {
    long getId();
}
