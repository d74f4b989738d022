// Stands in for the host's confluence.event.events.plugin.PluginInstallEvent: only the members the plug-in calls.
package com.atlassian.confluence.event.events.plugin;

public class PluginInstallEvent {
    private final String pluginKey;

    public PluginInstallEvent(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    /** The key of the plugin that was installed. */
    public String getPluginKey() {
        return pluginKey;
    }
}
