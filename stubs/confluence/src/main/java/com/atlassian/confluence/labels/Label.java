// Stands in for the host's confluence.labels.Label: only the members the plug-in calls.
package com.atlassian.confluence.labels;

public class Label {
    private final String name;
    private final Namespace namespace;

    public Label(String name, Namespace namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }
}
