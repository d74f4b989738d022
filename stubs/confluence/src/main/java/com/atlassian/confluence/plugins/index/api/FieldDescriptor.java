// Stands in for the host's confluence.plugins.index.api.FieldDescriptor: only the members the plug-in calls.
package com.atlassian.confluence.plugins.index.api;

public class FieldDescriptor {
    private final String name;
    private final String value;
    private final Store store;
    private final Index index;

    public FieldDescriptor(String name, String value, Store store, Index index) {
        this.name = name;
        this.value = value;
        this.store = store;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Store getStore() {
        return store;
    }

    public Index getIndex() {
        return index;
    }

    public enum Store {
        YES, NO
    }

    public enum Index {
        NO, ANALYZED, NOT_ANALYZED
    }
}
