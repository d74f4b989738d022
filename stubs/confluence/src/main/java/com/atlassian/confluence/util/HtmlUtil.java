// Stands in for the host's confluence.util.HtmlUtil: only the members the plug-in calls.
package com.atlassian.confluence.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class HtmlUtil {
    private HtmlUtil() {
    }

    public static String urlEncode(String text) {
        return text == null ? "" : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
