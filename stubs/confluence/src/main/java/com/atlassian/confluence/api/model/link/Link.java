// Stands in for the host's confluence.api.model.link.Link: only the members the plug-in calls.
package com.atlassian.confluence.api.model.link;

public class Link {
    private final LinkType type;
    private final String path;

    public Link(LinkType type, String path) {
        this.type = type;
        this.path = path;
    }

    public LinkType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
