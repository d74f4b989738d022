// Stands in for the host's confluence.setup.settings.SettingsManager: only the members the plug-in calls.
package com.atlassian.confluence.setup.settings;

public interface SettingsManager extends GlobalSettingsManager {
}
