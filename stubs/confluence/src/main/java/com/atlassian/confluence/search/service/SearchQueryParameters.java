// Stands in for the host's confluence.search.service.SearchQueryParameters: only the members the plug-in calls.
package com.atlassian.confluence.search.service;

public class SearchQueryParameters {
    private final String query;

    public SearchQueryParameters(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
