/*
 * Cache bound to Confluence's cache manager in which only removeAll has an effect, emptying two
 * named caches in turn; get always returns null and put and remove discard their arguments.
 */
package com.solmeno.plugin.confluence.cache;

import com.atlassian.cache.CacheManager;
import com.atlassian.spring.container.ContainerManager;

import java.io.Serializable;

/**
 * clears the Solmeno caches held by the confluence "cacheManager"; get, put and remove do nothing
 */
public class ConfluenceCache implements Cache {

    /**
     * Names under which removeAll looks up the two caches in the cache manager.
     */
    public static final String CACHE_KEY_LEGACY = "solmenoCache";
    public static final String CACHE_KEY_GON = "com.solmeno.cache.gon" ;

    @Override
    public Serializable get(String key) {
        return null;
    }

    @Override
    public void put(String key, Serializable value) {
    }

    @Override
    public void remove(String key) {

    }

    @Override
    public void removeAll() {
        // The manager is looked up by bean name on every call rather than injected.
        CacheManager cacheManager = (CacheManager) ContainerManager.getComponent("cacheManager");

        com.atlassian.cache.Cache legacyCache = cacheManager.getCache(CACHE_KEY_LEGACY);
        legacyCache.removeAll();

        com.atlassian.cache.Cache gonCache = cacheManager.getCache(CACHE_KEY_GON);
        gonCache.removeAll();
    }

}
