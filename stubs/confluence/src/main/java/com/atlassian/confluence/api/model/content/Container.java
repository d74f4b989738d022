// Stands in for the host's confluence.api.model.content.Container: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content;

public interface Container {
}
