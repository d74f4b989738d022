package com.solmeno.plugin.confluence.util;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.Expansions;

// Utility class to help with the complexity of the Confluence API expansions
public class ExpansionsUtil {

    /**
     * Turns dotted field names, e.g. parse("body.storage", "version"), into the Expansion array
     * that Confluence API calls take.
     */
    public static Expansion[] parse(String... field) {
        return Expansions.of(field).toArray();
    }
}
