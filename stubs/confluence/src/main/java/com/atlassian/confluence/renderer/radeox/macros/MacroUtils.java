// Stands in for the host's renderer.radeox.macros.MacroUtils: only the members the plug-in calls.
package com.atlassian.confluence.renderer.radeox.macros;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.standin.CurrentRequest;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.spring.container.ContainerManager;

import java.util.HashMap;
import java.util.Map;

public final class MacroUtils {
    private MacroUtils() {
    }

    /** A fresh template context holding the current request as "req" (when there is one) and the current user's texts as "i18n". */
    public static Map<String, Object> defaultVelocityContext() {
        // Only req and i18n are filled in, while the host's default context also carries its
        // template helpers.
        Map<String, Object> context = new HashMap<>();
        if (CurrentRequest.get() != null) {
            context.put("req", CurrentRequest.get());
        }
        I18NBeanFactory i18n = (I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory");
        LocaleManager localeManager = (LocaleManager) ContainerManager.getComponent("localeManager");
        if (i18n != null && localeManager != null) {
            context.put("i18n", i18n.getI18NBean(localeManager.getLocale(AuthenticatedUserThreadLocal.get())));
        }
        return context;
    }
}
