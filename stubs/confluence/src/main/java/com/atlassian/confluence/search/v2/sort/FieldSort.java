// Stands in for the host's confluence.search.v2.sort.FieldSort: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.sort;

public class FieldSort extends AbstractSort {
    /**
     * Ignores type, unlike the host's.
     */
    public FieldSort(String fieldName, Type type, Order order) {
        super(fieldName, order);
    }

    public String getFieldName() {
        return getKey();
    }
}
