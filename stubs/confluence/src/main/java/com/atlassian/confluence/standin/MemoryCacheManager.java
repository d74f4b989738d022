// Stand-in for the host's CacheManager: named caches held in memory.
package com.atlassian.confluence.standin;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCacheManager implements CacheManager {
    private final Map<String, Cache<?, ?>> caches = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> Cache<K, V> getCache(String name) {
        // Entries stay until removeAll, with none of the size limits or expiry that the host's
        // caches can be configured with.
        return (Cache<K, V>) caches.computeIfAbsent(name, n -> new MapCache<>());
    }

    private static class MapCache<K, V> implements Cache<K, V> {
        private final Map<K, V> map = new ConcurrentHashMap<>();

        @Override
        public V get(K key) {
            return map.get(key);
        }

        @Override
        public void put(K key, V value) {
            map.put(key, value);
        }

        @Override
        public void removeAll() {
            map.clear();
        }
    }
}
