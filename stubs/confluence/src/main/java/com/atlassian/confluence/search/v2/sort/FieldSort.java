// Stands in for the host's confluence.search.v2.sort.FieldSort: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.sort;

public class FieldSort extends AbstractSort {
    private final Type type;

    public FieldSort(String fieldName, Type type, Order order) {
        super(fieldName, order);
        this.type = type;
    }

    public String getFieldName() {
        return getKey();
    }

    public Type getType() {
        return type;
    }
}
