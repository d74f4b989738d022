// Stands in for the host's confluence.labels.Label: only the members the plug-in calls.
package com.atlassian.confluence.labels;

public class Label {
    private final String name;

    /**
     * The namespace is dropped here; the host's label keeps it.
     */
    public Label(String name, Namespace namespace) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
