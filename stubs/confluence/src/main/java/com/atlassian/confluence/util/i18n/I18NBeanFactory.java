// Stands in for the host's confluence.util.i18n.I18NBeanFactory: only the members the plug-in calls.
package com.atlassian.confluence.util.i18n;

import java.util.Locale;

public interface I18NBeanFactory {
    I18NBean getI18NBean(Locale locale);
}
