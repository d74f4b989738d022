// Stands in for the host's confluence.search.v2.ISearch: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

public interface ISearch {
    SearchQuery getQuery();

    SearchSort getSort();

    int getStartOffset();

    int getLimit();
}
