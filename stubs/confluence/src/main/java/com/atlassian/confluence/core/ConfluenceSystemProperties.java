// Stands in for the host's confluence.core.ConfluenceSystemProperties: only the members the plug-in calls.
package com.atlassian.confluence.core;

public final class ConfluenceSystemProperties {
    private ConfluenceSystemProperties() {
    }

    /** True when the JVM runs with -Dconfluence.devmode=true. */
    public static boolean isDevMode() {
        return Boolean.getBoolean("confluence.devmode");
    }
}
