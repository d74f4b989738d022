// Stands in for the host's plugin.Plugin: only the members the plug-in calls.
package com.atlassian.plugin;

public interface Plugin {
    String getKey();
}
