// Stands in for the host's confluence.api.model.link.Link: only the members the plug-in calls.
package com.atlassian.confluence.api.model.link;

public class Link {
    private final String path;

    public Link(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
