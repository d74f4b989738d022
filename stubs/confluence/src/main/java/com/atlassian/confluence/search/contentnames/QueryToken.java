// Stands in for the host's confluence.search.contentnames.QueryToken: only the members the plug-in calls.
package com.atlassian.confluence.search.contentnames;

public class QueryToken {
    private final String text;
    private final Type type;

    public QueryToken(String text, Type type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public Type getType() {
        return type;
    }

    /** FULL: a whole word; PARTIAL: the start of one (the word being typed). */
    public enum Type {
        FULL, PARTIAL
    }
}
