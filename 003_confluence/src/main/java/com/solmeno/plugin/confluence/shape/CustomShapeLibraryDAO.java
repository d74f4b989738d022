/*
 * Declares the storage operations for custom shape libraries: lookup by key with or without
 * shapes, paged recent and favorite listings, create, update and remove, per-user favorites, and
 * totals of shapes, libraries and favorites.
 */
package com.solmeno.plugin.confluence.shape;

import com.solmeno.shape.CustomShapeLibrary;

import java.util.List;

public interface CustomShapeLibraryDAO {

    CustomShapeLibrary get(String key);

    CustomShapeLibrary getShallowObject(String key);

    List<CustomShapeLibrary> getRecentLibraries(Integer limit, Integer offset);

    List<CustomShapeLibrary> getFavoriteLibraries(Integer limit, Integer offset);

    void remove(String key);

    CustomShapeLibrary create(CustomShapeLibrary customShapeLibrary);

    CustomShapeLibrary update(CustomShapeLibrary customShapeLibrary);

    void addFavorite(String libraryKey);

    void removeFavorite(String libraryKey);

    Integer getShapeCount();

    Integer getLibraryCount();

    Integer getFavoriteCount();
}
