/*
 * Registers two resolvers with the shape library manager when the object is constructed. The first
 * is a classpath resource resolver with an empty base path. The second is the custom library
 * resolver, which is backed by the given DAO.
 */
package com.solmeno.plugin.confluence.api.v1.customshapelibrary;

import com.solmeno.plugin.confluence.shape.CustomShapeLibraryDAO;
import com.solmeno.shape.ClasspathResourceShapeLibraryResolver;
import com.solmeno.shape.ShapeLibraryManager;
import com.solmeno.shape.ShapeLibraryResolver;

public class ConfluenceShapeLibraryInitializer {

    public ConfluenceShapeLibraryInitializer(ShapeLibraryManager shapeLibraryManager, CustomShapeLibraryDAO customShapeLibraryDAO) {
        ShapeLibraryResolver standardShapeLibraryResolver = new ClasspathResourceShapeLibraryResolver("");
        shapeLibraryManager.register(standardShapeLibraryResolver);

        ShapeLibraryResolver customShapeLibraryResolver = new ConfluenceCustomShapeLibraryResolver(customShapeLibraryDAO);
        shapeLibraryManager.register(customShapeLibraryResolver);
    }
}
