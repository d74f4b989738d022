// Stands in for the host's confluence.search.v2.query.TextQuery: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.List;

public class TextQuery implements SearchQuery {
    private final String text;

    public TextQuery(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getKey() {
        return "text";
    }

    @Override
    public List getParameters() {
        return List.of(text);
    }
}
