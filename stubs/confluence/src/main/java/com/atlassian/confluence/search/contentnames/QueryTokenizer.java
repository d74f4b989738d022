// Stands in for the host's confluence.search.contentnames.QueryTokenizer: only the members the plug-in calls.
package com.atlassian.confluence.search.contentnames;

import java.util.List;

public interface QueryTokenizer {
    List<QueryToken> tokenize(String query);
}
