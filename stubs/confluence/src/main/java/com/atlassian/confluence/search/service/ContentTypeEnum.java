// Stands in for the host's confluence.search.service.ContentTypeEnum: only the members the plug-in calls.
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {
    PAGE("page"), BLOG("blogpost"), COMMENT("comment"), ATTACHMENT("attachment"), DRAFT("draft");

    private final String representation;

    ContentTypeEnum(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }
}
