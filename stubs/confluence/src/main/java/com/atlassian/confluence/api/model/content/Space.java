// Stands in for the host's confluence.api.model.content.Space: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content;

public class Space implements Container {
    private final String key;
    private final String name;

    public Space(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
