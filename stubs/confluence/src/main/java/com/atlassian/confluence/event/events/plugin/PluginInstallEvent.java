// Stands in for the host's confluence.event.events.plugin.PluginInstallEvent: only the members the plug-in calls.
package com.atlassian.confluence.event.events.plugin;

public class PluginInstallEvent {
}
