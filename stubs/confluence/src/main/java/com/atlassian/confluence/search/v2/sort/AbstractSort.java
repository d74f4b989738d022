// Stands in for the host's confluence.search.v2.sort.AbstractSort: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public abstract class AbstractSort implements SearchSort {
    private final String key;
    private final Order order;

    protected AbstractSort(String key, Order order) {
        this.key = key;
        this.order = order;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Order getOrder() {
        return order;
    }
}
