// Stands in for the host's confluence.api.model.content.History: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content;

public class History {
    private final boolean latest;

    public History(boolean latest) {
        this.latest = latest;
    }

    public boolean isLatest() {
        return latest;
    }
}
