// Stands in for the host's confluence.plugin.SearchResultRenderer: only the members the plug-in calls.
package com.atlassian.confluence.plugin;

import com.atlassian.confluence.search.SearchResultRenderContext;
import com.atlassian.confluence.search.v2.SearchResult;

public interface SearchResultRenderer {
    boolean canRender(SearchResult result);

    String render(SearchResult result, SearchResultRenderContext context);
}
