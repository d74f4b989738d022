// Stands in for the host's confluence.api.model.content.ContentBody: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content;

public class ContentBody {
    private final String value;

    public ContentBody(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
