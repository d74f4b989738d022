// Stands in for the host's confluence.search.SearchResultRenderContext: only the members the plug-in calls.
package com.atlassian.confluence.search;

public class SearchResultRenderContext {
}
