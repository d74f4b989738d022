/*
 * Static helpers in a class that cannot be instantiated: a shared Jackson ObjectMapper, a close
 * that swallows IOException, a formatter that turns a parameter map into wiki-markup form, and a
 * guard that refuses anonymous users when the site does not allow them.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmeno.plugin.confluence.exception.SolmenoAuthorizationException;
import com.solmeno.plugin.confluence.user.UserManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers shared by the macros, managers and REST resources.
 */
public final class Utils {

    private static final Logger log = LoggerFactory.getLogger(Utils.class);

    /**
     * One mapper for reading and writing gon and request bodies; ObjectMapper is thread-safe once
     * configured.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private Utils() {
    }

    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Logged only at debug level and not rethrown, so callers cannot tell that the close
            // failed.
            log.debug("close failed", e);
        }
    }

    /**
     * The macro parameters as wiki markup writes them: key=value pairs joined with "|", in the
     * map's order, e.g. "name=Flow|size=L".
     */
    public static String toRawString(Map<String, String> params) {
        // An empty map gives "". A null value is written as "key=null", and "|" or "=" inside keys
        // or values is not escaped.
        return params.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("|"));
    }

    /**
     * Refuses the anonymous user unless the site lets anonymous users use it (the global
     * USECONFLUENCE permission).
     *
     * @throws SolmenoAuthorizationException when an anonymous user may not use the site
     */
    public static void checkAnonymous(UserManager userManager, SpacePermissionManager spacePermissionManager) {
        // A logged-in user passes without any permission lookup. For an anonymous user, the null
        // space asks for the site-wide USECONFLUENCE permission and the null user stands for the
        // anonymous user.
        if (userManager.getCurrentUser().isAnonymous()
                && !spacePermissionManager.hasPermission("USECONFLUENCE", null, null)) {
            throw new SolmenoAuthorizationException("Anonymous access is not allowed");
        }
    }
}
