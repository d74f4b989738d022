// Stands in for the host's plugin.util.PluginKeyStack: only the members ActiveObjects calls.
package com.atlassian.plugin.util;

public final class PluginKeyStack {
    private PluginKeyStack() {
    }

    /** The key of the plug-in whose code runs now; this host runs one plug-in and names none. */
    public static String getFirstPluginKey() {
        return null;
    }
}
