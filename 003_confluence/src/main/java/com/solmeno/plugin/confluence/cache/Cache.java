package com.solmeno.plugin.confluence.cache;

import java.io.Serializable;

/**
 * implement a cache accessor that can be used to load, save and remove cached values.
 */
public interface Cache {
    /**
     * writes a value into the cache for a given key.
     * @param key - the name of the object that will be stored
     * @param v - the value that will be stored in the cache
     */
    void put(String key, Serializable v);

    /**
     * reads a value from the cache for a given key.
     * @param key - the name of the object that will be loaded
     * @return the object that will be loaded
     */
    Serializable get(String key);


    /**
     * removes a single cached value
     * @param key - the name of the object that will be removed
     */
    void remove(String key);

    /**
     * clear / remove all values in the cache
     */
    void removeAll();

}
