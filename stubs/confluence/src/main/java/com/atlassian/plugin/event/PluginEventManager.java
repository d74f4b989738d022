// Stands in for the host's plugin.event.PluginEventManager: only the members the plug-in calls.
package com.atlassian.plugin.event;

public interface PluginEventManager {
    void broadcast(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
