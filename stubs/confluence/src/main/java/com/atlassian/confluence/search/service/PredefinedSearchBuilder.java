// Stands in for the host's confluence.search.service.PredefinedSearchBuilder: only the members the plug-in calls.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.search.v2.ISearch;

public interface PredefinedSearchBuilder {
    ISearch buildSiteSearch(SearchQueryParameters parameters, int startOffset, int limit);
}
