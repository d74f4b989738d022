// Stands in for the host's confluence.plugins.index.api.FieldDescriptor: only the members the plug-in calls.
package com.atlassian.confluence.plugins.index.api;

public class FieldDescriptor {
    private final String name;
    private final String value;

    /**
     * Store and index are dropped; the host keeps them.
     */
    public FieldDescriptor(String name, String value, Store store, Index index) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public enum Store {
        YES
    }

    public enum Index {
        NOT_ANALYZED
    }
}
