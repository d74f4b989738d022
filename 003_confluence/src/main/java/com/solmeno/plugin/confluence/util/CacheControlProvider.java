/*
 * Builds four shared JAX-RS CacheControl settings once, in the static block, and hands out the
 * same instances: one that forbids caching and three that allow it for fixed ages.
 */
package com.solmeno.plugin.confluence.util;

import javax.ws.rs.core.CacheControl;

public class CacheControlProvider {

    private static final CacheControl NO_CACHE = new CacheControl();
    private static final CacheControl ONE_DAY = new CacheControl();
    private static final CacheControl ONE_MONTH = new CacheControl();
    private static final CacheControl ONE_YEAR = new CacheControl();

    static {
        NO_CACHE.setNoCache(true);
        NO_CACHE.setNoStore(true);
        NO_CACHE.setNoTransform(true);
        NO_CACHE.setMustRevalidate(true);
        NO_CACHE.setProxyRevalidate(true);
        // One day is 86400 seconds; the month counts 30 days (2592000) and the year 365 days
        // (31536000).
        final int oneDayInSeconds = 60 * 60 * 24;
        ONE_DAY.setMaxAge(oneDayInSeconds);
        ONE_MONTH.setMaxAge(oneDayInSeconds * 30);
        ONE_YEAR.setMaxAge(oneDayInSeconds * 365);
    }

    /**
     * Every call returns the same object, so a caller that changes it changes it for all later
     * callers too.
     */
    public static CacheControl getNoCache() {
        return NO_CACHE;
    }

    public static CacheControl getOneDay() {
        return ONE_DAY;
    }

    public static CacheControl getOneMonth() {
        return ONE_MONTH;
    }

    public static CacheControl getOneYear() {
        return ONE_YEAR;
    }
}
