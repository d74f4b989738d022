// Stands in for the host's confluence.core.ContentEntityManager: only the members the plug-in calls.
package com.atlassian.confluence.core;

public interface ContentEntityManager {
    ContentEntityObject getById(long id);
}
