// Stands in for the host's confluence.search.v2.SearchQuery: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

import java.util.List;

public interface SearchQuery {
    String getKey();

    List getParameters();

    /** A query the host cannot run as it is turns itself into ones it can. */
    default SearchQuery expand() {
        return this;
    }
}
