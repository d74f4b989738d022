// Stands in for the host's confluence.search.v2.lucene.LuceneQueryMapper: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.lucene;

import com.atlassian.confluence.search.v2.SearchQuery;

public interface LuceneQueryMapper<T extends SearchQuery> {
}
