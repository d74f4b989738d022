// Stands in for the host's confluence.api.model.link.LinkType: only the members the plug-in calls.
package com.atlassian.confluence.api.model.link;

public enum LinkType {
    WEB_UI
}
