// Stands in for the host's confluence.search.v2.SearchManager: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Searchable;

import java.util.List;

public interface SearchManager {
    SearchResults search(ISearch search) throws InvalidSearchException;

    List<Searchable> searchEntities(ISearch search, EntityVersionPolicy policy) throws InvalidSearchException;

    enum EntityVersionPolicy {
        /**
         * The host's enum also has LATEST_VERSION.
         */
        INDEXED_VERSION
    }
}
