// Stands in for the host's confluence.api.model.content.ContentType: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content;

public enum ContentType {
    PAGE("page"), BLOG_POST("blogpost"), COMMENT("comment"), ATTACHMENT("attachment");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
