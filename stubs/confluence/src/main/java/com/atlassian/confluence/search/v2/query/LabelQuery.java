// Stands in for the host's confluence.search.v2.query.LabelQuery: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.List;

public class LabelQuery implements SearchQuery {
    private final String label;

    public LabelQuery(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getKey() {
        return "label";
    }

    @Override
    public List getParameters() {
        return List.of(label);
    }
}
