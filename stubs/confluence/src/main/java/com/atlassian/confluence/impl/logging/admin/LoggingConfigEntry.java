// Stands in for the host's confluence.impl.logging.admin.LoggingConfigEntry: only the members the plug-in calls.
package com.atlassian.confluence.impl.logging.admin;

public class LoggingConfigEntry {
    private final String clazz;

    /**
     * The level is dropped here, though the host's entry keeps it.
     */
    public LoggingConfigEntry(String clazz, String level) {
        this.clazz = clazz;
    }

    public String getClazz() {
        return clazz;
    }
}
