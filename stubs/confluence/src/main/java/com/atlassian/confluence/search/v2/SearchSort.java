// Stands in for the host's confluence.search.v2.SearchSort: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

public interface SearchSort {
    String getKey();

    Order getOrder();

    default SearchSort expand() {
        return this;
    }

    enum Order {
        ASCENDING, DESCENDING
    }

    enum Type {
        STRING
    }
}
