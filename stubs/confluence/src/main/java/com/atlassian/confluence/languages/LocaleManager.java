// Stands in for the host's confluence.languages.LocaleManager: only the members the plug-in calls.
package com.atlassian.confluence.languages;

import com.atlassian.user.User;

import java.util.Locale;

public interface LocaleManager {
    Locale getLocale(User user);
}
