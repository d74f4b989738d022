// Stands in for the host's confluence.pages.TinyUrl: only the members the plug-in calls.
package com.atlassian.confluence.pages;

/** Short link /x/{identifier} to a piece of content; the identifier is the content id in base 36. */
public class TinyUrl {
    private final long id;

    public TinyUrl(long id) {
        this.id = id;
    }

    public TinyUrl(String identifier) {
        this.id = Long.parseLong(identifier, 36);
    }

    public long getPageId() {
        return id;
    }

    /**
     * Base 36 here; the host encodes the id's bytes in Base64.
     */
    public String getIdentifier() {
        return Long.toString(id, 36);
    }
}
