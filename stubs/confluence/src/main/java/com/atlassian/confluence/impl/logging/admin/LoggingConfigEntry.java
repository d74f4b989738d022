// Stands in for the host's confluence.impl.logging.admin.LoggingConfigEntry: only the members the plug-in calls.
package com.atlassian.confluence.impl.logging.admin;

public class LoggingConfigEntry {
    private final String clazz;
    private final String level;

    public LoggingConfigEntry(String clazz, String level) {
        this.clazz = clazz;
        this.level = level;
    }

    public String getClazz() {
        return clazz;
    }

    public String getLevel() {
        return level;
    }
}
