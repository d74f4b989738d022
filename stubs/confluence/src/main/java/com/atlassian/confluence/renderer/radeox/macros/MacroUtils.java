// Stands in for the host's renderer.radeox.macros.MacroUtils: only the members the plug-in calls.
package com.atlassian.confluence.renderer.radeox.macros;

import com.atlassian.confluence.standin.CurrentRequest;

import java.util.HashMap;
import java.util.Map;

public final class MacroUtils {
    private MacroUtils() {
    }

    /** A fresh template context holding the current request as "req" (when there is one). */
    public static Map<String, Object> defaultVelocityContext() {
        Map<String, Object> context = new HashMap<>();
        if (CurrentRequest.get() != null) {
            context.put("req", CurrentRequest.get());
        }
        return context;
    }
}
