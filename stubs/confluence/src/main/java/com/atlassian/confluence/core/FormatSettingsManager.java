// Stands in for the host's confluence.core.FormatSettingsManager: only the members the plug-in calls.
package com.atlassian.confluence.core;

public interface FormatSettingsManager {
    String getDateTimeFormat();
}
