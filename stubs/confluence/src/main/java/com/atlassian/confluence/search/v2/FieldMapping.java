// Stands in for the host's confluence.search.v2.FieldMapping: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

public class FieldMapping {
    private final String name;

    public FieldMapping(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
