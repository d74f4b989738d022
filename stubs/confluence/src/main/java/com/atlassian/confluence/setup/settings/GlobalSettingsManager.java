// Stands in for the host's confluence.setup.settings.GlobalSettingsManager: only the members the plug-in calls.
package com.atlassian.confluence.setup.settings;

public interface GlobalSettingsManager {
    Settings getGlobalSettings();
}
