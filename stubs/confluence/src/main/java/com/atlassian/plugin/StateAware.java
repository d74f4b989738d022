// Stands in for the host's plugin.StateAware: only the members the plug-in calls.
package com.atlassian.plugin;

public interface StateAware {
    void enabled();

    void disabled();
}
