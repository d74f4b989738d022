// Stands in for the host's confluence.api.model.Expansion: only the members the plug-in calls.
package com.atlassian.confluence.api.model;

public class Expansion {
    private final String propertyName;

    public Expansion(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
