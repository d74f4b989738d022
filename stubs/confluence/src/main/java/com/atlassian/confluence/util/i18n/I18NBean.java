// Stands in for the host's confluence.util.i18n.I18NBean: only the members the plug-in calls.
package com.atlassian.confluence.util.i18n;

public interface I18NBean {
    String getText(String key);

    String getText(String key, Object[] args);
}
