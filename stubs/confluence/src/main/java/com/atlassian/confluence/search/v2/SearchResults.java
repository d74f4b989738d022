// Stands in for the host's confluence.search.v2.SearchResults: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

import java.util.List;

public interface SearchResults extends Iterable<SearchResult> {
    List<SearchResult> getAll();

    int size();

    boolean isLastPage();
}
