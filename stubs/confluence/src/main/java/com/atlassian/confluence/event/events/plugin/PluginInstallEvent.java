// Stands in for the host's confluence.event.events.plugin.PluginInstallEvent: only the members the plug-in calls.
package com.atlassian.confluence.event.events.plugin;

public class PluginInstallEvent {
    private final Object source;
    private final String pluginKey;

    public PluginInstallEvent(Object source, String pluginKey) {
        this.source = source;
        this.pluginKey = pluginKey;
    }

    public Object getSource() {
        return source;
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
