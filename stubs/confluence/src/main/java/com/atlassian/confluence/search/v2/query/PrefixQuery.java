// Stands in for the host's confluence.search.v2.query.PrefixQuery: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.List;

public class PrefixQuery implements SearchQuery {
    private final String fieldName;
    private final String prefix;

    public PrefixQuery(String fieldName, String prefix) {
        this.fieldName = fieldName;
        this.prefix = prefix;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public String getKey() {
        return "prefix";
    }

    @Override
    public List getParameters() {
        return List.of(fieldName, prefix);
    }
}
