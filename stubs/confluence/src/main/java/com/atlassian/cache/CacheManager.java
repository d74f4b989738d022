// Stands in for the host's cache.CacheManager: only the members the plug-in calls.
package com.atlassian.cache;

public interface CacheManager {
    <K, V> Cache<K, V> getCache(String name);
}
