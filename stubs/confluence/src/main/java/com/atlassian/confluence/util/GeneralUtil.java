// Stands in for the host's confluence.util.GeneralUtil: only the members the plug-in calls.
package com.atlassian.confluence.util;

public final class GeneralUtil {
    /** The version this stand-in host reports. */
    public static final String VERSION = "8.5.0";

    private GeneralUtil() {
    }

    /**
     * Always returns the fixed value above, not the version of any running host.
     */
    public static String getVersionNumber() {
        return VERSION;
    }
}
