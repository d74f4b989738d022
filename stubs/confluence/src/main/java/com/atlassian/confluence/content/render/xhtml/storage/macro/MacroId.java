// Stands in for the host's confluence.content.render.xhtml.storage.macro.MacroId: only the members the plug-in calls.
package com.atlassian.confluence.content.render.xhtml.storage.macro;

public class MacroId {
    private final String id;

    public MacroId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
