// Stands in for the host's confluence.search.v2.BooleanQueryBuilder: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.search.v2.query.BooleanQuery;

import java.util.ArrayList;
import java.util.List;

public class BooleanQueryBuilder<T> {
    protected final List<T> must = new ArrayList<>();
    protected final List<T> should = new ArrayList<>();

    public BooleanQueryBuilder<T> addMust(T query) {
        must.add(query);
        return this;
    }

    public BooleanQueryBuilder<T> addShould(T query) {
        should.add(query);
        return this;
    }

    @SuppressWarnings("unchecked")
    public SearchQuery build() {
        return new BooleanQuery((List<SearchQuery>) must, (List<SearchQuery>) should);
    }
}
