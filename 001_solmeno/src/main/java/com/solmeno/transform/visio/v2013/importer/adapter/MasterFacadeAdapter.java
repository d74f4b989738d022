/*
 * Wraps a Master as a MasterFacade, the owner that its shapes' facades resolve against. The facade
 * object is created first, with an empty id map and an empty top-level list that it reads lazily.
 * The shape facades are then built with this facade as their owner and put into those two
 * collections. So the facade must not be asked for shapes before adapt returns. Size, styles and
 * master ids come from the Master, and the project facade is the one the adapter was given.
 */
package com.solmeno.transform.visio.v2013.importer.adapter;

import com.solmeno.patterns.Adapter;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.visio.v2013.importer.facade.MasterFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ProjectFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeFacade;
import com.solmeno.transform.visio.v2013.model.Master;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.Shape;
import com.solmeno.transform.visio.v2013.property.types.GeneralPropertyTypes;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds a MasterFacade whose shape facades are the master's top-level shapes, each holding its
 * sub-shapes. Master shapes are drawn in the master's own frame: unscaled, y pointing down.
 */
public class MasterFacadeAdapter implements Adapter<MasterFacade, Master> {

    /**
     * Returned by getProjectFacade of every master facade built here, and through it by their
     * shapes.
     */
    private final ProjectFacade projectFacade;

    public MasterFacadeAdapter(ProjectFacade projectFacade) {
        this.projectFacade = projectFacade;
    }

    @Override
    public MasterFacade adapt(final Master master) {
        // Every shape id, nested ones included, and the top-level shapes in id order.
        final Map<Integer, ShapeFacade> shapeFacadeMap = Maps.newLinkedHashMap();
        // Filled only after masterFacade exists, because ShapeFacadeAdapter needs masterFacade as
        // the owner.
        final List<ShapeFacade> topLevelShapeFacades = new ArrayList<ShapeFacade>();

        final MasterFacade masterFacade = new MasterFacade() {

            @Override
            public Master getMaster() {
                return master;
            }

            @Override
            public PropertyBag getPropertyBag() {
                return master.getPropertyBag();
            }

            @Override
            public UnitValue getScale() {
                // A ratio of 1: master coordinates are used as they stand.
                return new UnitValue(1.0, Unit.ratio);
            }

            @Override
            public Point getSize() {
                // Evaluated with this facade as context, so the master's page-size cells are read
                // through its own property bag and whatever inheritance the property types apply.
                return new Point(GeneralPropertyTypes.PAGE_WIDTH.evaluate(this).getDouble(),
                        GeneralPropertyTypes.PAGE_HEIGHT.evaluate(this).getDouble(), Unit.inch);
            }

            @Override
            public Transform getTransform() {
                // A new Transform on each call, scaling y by -1 so the y axis points down.
                Transform transform = new Transform();
                transform.setScale(new Point(1.0, -1.0, Unit.ratio));
                return transform;
            }

            @Override
            public ShapeFacade getShapeFacade(int id) {
                // Looks up the map that the loop below fills, so nested shapes are found too. An
                // unknown id gives null.
                return shapeFacadeMap.get(id);
            }

            @Override
            public boolean containsShapes() {
                // Counts only top-level shapes. A master whose shapes are all nested in others
                // cannot occur, since something must hold them.
                return !topLevelShapeFacades.isEmpty();
            }

            @Override
            public Collection<ShapeFacade> getShapeFacades() {
                return topLevelShapeFacades;
            }

            @Override
            public ProjectFacade getProjectFacade() {
                return projectFacade;
            }

            @Override
            public int getLineStyleId() {
                return master.getLineStyleId();
            }

            @Override
            public int getFillStyleId() {
                return master.getFillStyleId();
            }

            @Override
            public int getTextStyleId() {
                return master.getTextStyleId();
            }

            @Override
            public int getBaseMasterId() {
                return master.getBaseMasterId();
            }

            @Override
            public int getBaseMasterShapeId() {
                return master.getBaseMasterShapeId();
            }

            @Override
            public int getOwnerPageId() {
                return master.getOwnerPageId();
            }

            // Used in logs and errors only.
            @Override
            public String toString() {
                return "Master " + master.getId();
            }
        };

        // The master's shape ids include the sub-shapes; the top-level shapes are those no shape
        // holds.
        Set<Integer> childShapeIds = new HashSet<Integer>();
        // First pass: walks every shape's sub-shapes at all depths and records their ids, so the
        // second pass can tell top-level shapes apart.
        for (int shapeId : master.getShapeIds()) {
            addChildShapeIds(childShapeIds, master.getShape(shapeId));
        }
        // One adapter, owned by the master, for all top-level shapes. It creates the owners of the
        // nested facades itself.
        ShapeFacadeAdapter shapeFacadeAdapter = new ShapeFacadeAdapter(masterFacade);
        // A TreeSet, so top-level shapes are adapted in ascending id order whatever order
        // getShapeIds gives. For example, with ids 3, 1 and 2, where 1 holds 3, the child set is
        // {3}, the top-level list becomes [1, 2], and the map gets 1, 3, 2.
        for (int shapeId : new TreeSet<Integer>(master.getShapeIds())) {
            if (!childShapeIds.contains(shapeId)) {
                ShapeFacade shapeFacade = shapeFacadeAdapter.adapt(master.getShape(shapeId));
                topLevelShapeFacades.add(shapeFacade);
                addShapeFacades(shapeFacadeMap, shapeFacade);
            }
        }
        return masterFacade;
    }

    /**
     * Recursion depth follows the nesting depth of the shapes.
     */
    private static void addChildShapeIds(Set<Integer> childShapeIds, Shape shape) {
        for (Shape childShape : shape.getChildShapes()) {
            childShapeIds.add(childShape.getId());
            addChildShapeIds(childShapeIds, childShape);
        }
    }

    /**
     * Depth-first: a parent is entered before its sub-shapes. A repeated id replaces the earlier
     * facade.
     */
    private static void addShapeFacades(Map<Integer, ShapeFacade> map, ShapeFacade shapeFacade) {
        map.put(shapeFacade.getShape().getId(), shapeFacade);
        for (ShapeFacade childShapeFacade : shapeFacade.getShapeFacades()) {
            addShapeFacades(map, childShapeFacade);
        }
    }
}
