// Stands in for the host's confluence.search.v2.query.BooleanQuery: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.BooleanQueryBuilder;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Arrays;
import java.util.List;

/** Matches when every must query matches and, if there are should queries, at least one of them does. */
public class BooleanQuery implements SearchQuery {
    private final List<SearchQuery> mustQueries;
    private final List<SearchQuery> shouldQueries;

    /**
     * Only must and should lists here; the host's BooleanQuery also takes must-not queries.
     */
    public BooleanQuery(List<SearchQuery> mustQueries, List<SearchQuery> shouldQueries) {
        this.mustQueries = List.copyOf(mustQueries);
        this.shouldQueries = List.copyOf(shouldQueries);
    }

    public static SearchQuery andQuery(SearchQuery... queries) {
        return new BooleanQuery(Arrays.asList(queries), List.of());
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<SearchQuery> getMustQueries() {
        return mustQueries;
    }

    public List<SearchQuery> getShouldQueries() {
        return shouldQueries;
    }

    @Override
    public String getKey() {
        return "boolean";
    }

    @Override
    public List getParameters() {
        return List.of();
    }

    public static class Builder extends BooleanQueryBuilder<SearchQuery> {
    }
}
