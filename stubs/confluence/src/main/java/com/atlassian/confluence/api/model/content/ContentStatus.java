// Stands in for the host's confluence.api.model.content.ContentStatus: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content;

public enum ContentStatus {
    CURRENT, DRAFT, TRASHED
}
