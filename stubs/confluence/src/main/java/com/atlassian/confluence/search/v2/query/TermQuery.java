// Stands in for the host's confluence.search.v2.query.TermQuery: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.List;

public class TermQuery implements SearchQuery {
    private final String fieldName;
    private final String value;

    public TermQuery(String fieldName, String value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getKey() {
        return "term";
    }

    @Override
    public List getParameters() {
        return List.of(fieldName, value);
    }
}
