// Stands in for the host's confluence.user.ConfluenceUserPreferences: only the members the plug-in calls.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.languages.LocaleManager;

import java.util.Locale;

public class ConfluenceUserPreferences {
    private final Locale locale;

    /** locale: the one the user chose, or null to follow the site's. */
    public ConfluenceUserPreferences(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The localeManager argument is ignored here: with no chosen locale this stub falls back to
     * the JVM default locale, where the host consults its LocaleManager.
     */
    public DateFormatter getDateFormatter(FormatSettingsManager formatSettingsManager, LocaleManager localeManager) {
        return new DateFormatter(formatSettingsManager.getDateTimeFormat(), locale != null ? locale : Locale.getDefault());
    }
}
