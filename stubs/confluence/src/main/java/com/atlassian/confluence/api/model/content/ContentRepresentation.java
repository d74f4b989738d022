// Stands in for the host's confluence.api.model.content.ContentRepresentation: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content;

public enum ContentRepresentation {
    RAW
}
