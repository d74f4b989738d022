/*
 * Wraps one Shape as a ShapeFacade and, recursively, each of its sub-shapes as a facade owned by
 * the new one. That builds a facade tree that mirrors the shape tree. The facade is created before
 * its children, because the child adapter needs it as the owner. The child list is filled
 * afterwards and read only at call time. Names, master id and project facade are resolved on each
 * call, partly by asking the owner. So a facade depends on its owner chain staying in place.
 */
package com.solmeno.transform.visio.v2013.importer.adapter;

import com.solmeno.patterns.Adapter;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.visio.v2013.importer.facade.MasterFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ProjectFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeCollectionFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeFacade;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.Shape;
import com.solmeno.transform.visio.v2013.property.types.GeneralPropertyTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds a ShapeFacade owned by the given page, master or shape, and the facades of its
 * sub-shapes, each owned by its parent. Scale and transform are the owner's, since a shape's
 * coordinates are in its owner's frame.
 */
public class ShapeFacadeAdapter implements Adapter<ShapeFacade, Shape> {

    /**
     * The page, master or parent shape facade that this shape's coordinates, scale and project
     * belong to.
     */
    private final ShapeCollectionFacade ownerFacade;

    public ShapeFacadeAdapter(ShapeCollectionFacade ownerFacade) {
        this.ownerFacade = ownerFacade;
    }

    @Override
    public ShapeFacade adapt(final Shape shape) {
        // Sized to the sub-shape count and filled at the end of adapt.
        final List<ShapeFacade> childShapeFacades = new ArrayList<ShapeFacade>(shape.getChildShapes().size());
        // Resolved once here rather than on every getType call.
        final ShapeFacade.Type type = getType(shape.getShapeType());

        final ShapeFacade shapeFacade = new ShapeFacade() {

            @Override
            public Shape getShape() {
                return shape;
            }

            @Override
            public Type getType() {
                return type;
            }

            @Override
            public ShapeCollectionFacade getOwnerFacade() {
                return ownerFacade;
            }

            @Override
            public Collection<String> getPossibleNames() {
                // The order is the shape's NameU and its stem, its Name and its stem, then the
                // same for the base master. The LinkedHashSet drops repeats and keeps the first
                // position.
                Set<String> names = new LinkedHashSet<String>();
                addNames(names, shape.getNameU(), shape.getName());
                // Uses the facade's getBaseMasterId, so a sub-shape of a master instance also gets
                // the parent's master names. With no base master, or an id unknown to the project,
                // only the shape's own names are returned.
                MasterFacade masterFacade = getProjectFacade().getMasterFacade(getBaseMasterId());
                if (masterFacade != null) {
                    addNames(names, masterFacade.getMaster().getNameU(), masterFacade.getMaster().getName());
                }
                return names;
            }

            @Override
            public boolean isDeleted() {
                return shape.isDeleted();
            }

            @Override
            public PropertyBag getPropertyBag() {
                return shape.getPropertyBag();
            }

            @Override
            public UnitValue getScale() {
                return ownerFacade.getScale();
            }

            @Override
            public Point getSize() {
                Point size = new Point(GeneralPropertyTypes.WIDTH.evaluate(this).getDouble(),
                        GeneralPropertyTypes.HEIGHT.evaluate(this).getDouble(), Unit.inch);
                // The WIDTH and HEIGHT cells are evaluated in inches with this facade as context,
                // then scaled by the owner's scale.
                return size.scale(getScale());
            }

            @Override
            public Transform getTransform() {
                // The owner's transform is returned unchanged, since the shape's position is in
                // the owner's frame.
                return ownerFacade.getTransform();
            }

            @Override
            public ShapeFacade getShapeFacade(int id) {
                // Searches depth-first through sub-shapes only, never this shape itself. The first
                // match in list order wins, and null means no descendant has that id.
                for (ShapeFacade childShapeFacade : childShapeFacades) {
                    ShapeFacade found = childShapeFacade.getShape().getId() == id ? childShapeFacade
                            : childShapeFacade.getShapeFacade(id);
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            }

            @Override
            public boolean containsShapes() {
                return !childShapeFacades.isEmpty();
            }

            @Override
            public Collection<ShapeFacade> getShapeFacades() {
                return childShapeFacades;
            }

            @Override
            public ProjectFacade getProjectFacade() {
                return ownerFacade.getProjectFacade();
            }

            @Override
            public int getLineStyleId() {
                return shape.getLineStyleId();
            }

            @Override
            public int getFillStyleId() {
                return shape.getFillStyleId();
            }

            @Override
            public int getTextStyleId() {
                return shape.getTextStyleId();
            }

            @Override
            public int getBaseMasterId() {
                // A sub-shape of a master instance names only its master shape; the master is its
                // parent's.
                if (shape.getBaseMasterId() < 0 && shape.getBaseMasterShapeId() >= 0 && ownerFacade instanceof ShapeFacade) {
                    return ownerFacade.getBaseMasterId();
                }
                return shape.getBaseMasterId();
            }

            @Override
            public int getBaseMasterShapeId() {
                return shape.getBaseMasterShapeId();
            }

            @Override
            public int getOwnerPageId() {
                return shape.getOwnerPageId();
            }

            @Override
            public String toString() {
                return "Shape " + shape.getId();
            }
        };

        // The children's owner is this facade, so their scale, transform and project facade come
        // from here.
        ShapeFacadeAdapter childShapeFacadeAdapter = new ShapeFacadeAdapter(shapeFacade);
        for (Shape childShape : shape.getChildShapes()) {
            childShapeFacades.add(childShapeFacadeAdapter.adapt(childShape));
        }
        return shapeFacade;
    }

    /**
     * A missing or unknown Type counts as Shape.
     */
    private static ShapeFacade.Type getType(String shapeType) {
        // The match is exact and case-sensitive on the enum constant's name. A null shapeType
        // never matches, because equals(null) is false.
        for (ShapeFacade.Type type : ShapeFacade.Type.values()) {
            if (type.name().equals(shapeType)) {
                return type;
            }
        }
        return ShapeFacade.Type.Shape;
    }

    /**
     * Adds NameU and Name, each also without its ".n" suffix ("Box.12" adds "Box.12" and "Box").
     */
    private static void addNames(Set<String> names, String nameU, String name) {
        // Null values are skipped, so a shape with only NameU adds at most two entries.
        for (String value : new String[] { nameU, name }) {
            if (value != null) {
                names.add(value);
                // Cuts at the first dot. So "A.B.3" adds "A.B.3" and "A". A value that starts with
                // a dot (dot 0) adds no stem.
                int dot = value.indexOf('.');
                if (dot > 0) {
                    names.add(value.substring(0, dot));
                }
            }
        }
    }
}
