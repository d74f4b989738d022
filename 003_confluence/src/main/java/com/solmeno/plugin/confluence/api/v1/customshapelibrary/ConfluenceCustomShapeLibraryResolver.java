/*
 * Resolves shape libraries by uuid from the custom library store on behalf of the shape library
 * manager. Only getShapeLibrary returns data. It builds a three-column ShapeLibrary of type
 * ShapeLibraryCustomPanel holding the stored name and the uuid, with its shapes left null. The
 * list, shape and stencil lookups return null or empty lists.
 */
package com.solmeno.plugin.confluence.api.v1.customshapelibrary;

import com.solmeno.plugin.confluence.shape.CustomShapeLibraryDAO;
import com.solmeno.shape.CustomShapeLibrary;
import com.solmeno.shape.Shape;
import com.solmeno.shape.ShapeLibrary;
import com.solmeno.shape.ShapeLibraryList;
import com.solmeno.shape.ShapeLibraryResolver;
import com.solmeno.shape.ShapeStencil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfluenceCustomShapeLibraryResolver implements ShapeLibraryResolver {

    private CustomShapeLibraryDAO customShapeLibraryDAO;

    public ConfluenceCustomShapeLibraryResolver(CustomShapeLibraryDAO customShapeLibraryDAO) {
        this.customShapeLibraryDAO = customShapeLibraryDAO;
    }

    @Override
    public ShapeLibraryList getShapeLibraryList(String shapeUrl, Locale locale) {
        return null;
    }

    @Override
    public ShapeLibraryList getShapeLibraryList(String shapeUrl) {
        return null;
    }

    /**
     * The locale is ignored: shapeUrl is treated as the uuid, and the call behaves exactly like
     * the uuid-only lookup.
     */
    @Override
    public ShapeLibrary getShapeLibrary(String shapeUrl, Locale locale) {
        return getShapeLibrary(shapeUrl);
    }

    @Override
    public ShapeLibrary getShapeLibrary(String uuid) {
        // When the store returns nothing for this uuid, the method falls through and returns null,
        // so callers see no library.
        CustomShapeLibrary confluenceShapeLibrary = customShapeLibraryDAO.getShallowObject(uuid);
        if(confluenceShapeLibrary != null) {
            ShapeLibrary shapeLibrary = new ShapeLibrary();
            shapeLibrary.setColumns(3);
            shapeLibrary.setName(confluenceShapeLibrary.getName());
            shapeLibrary.setShapes(null);
            shapeLibrary.setType("ShapeLibraryCustomPanel");
            shapeLibrary.setUid(uuid);
            return shapeLibrary;
        }
        return null;
    }

    @Override
    public Shape getShape(String shapeId) {
        return null;
    }

    @Override
    public List<Shape> getShapes(List<String> shapeIds) {
        return new ArrayList<Shape>();
    }

    @Override
    public ShapeStencil getStencil(String stencilId) {
        return null;
    }

    @Override
    public List<ShapeStencil> getStencils(List<String> stencilIds) {
        return new ArrayList<ShapeStencil>();
    }
}
