// Stands in for the host's cache.Cache: only the members the plug-in calls.
package com.atlassian.cache;

public interface Cache<K, V> {
    V get(K key);

    void put(K key, V value);

    void removeAll();
}
