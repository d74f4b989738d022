/*
 * Builds a PageFacade for one page inside a ProjectFacade. The facade object is created first,
 * with empty collections that it reads live, because the ShapeFacadeAdapter needs the facade
 * before any shape can be adapted. The shape tree is then flattened into an id-keyed map. After
 * that, each connection whose source part type is 9 or 12 becomes a ConnectionFacade that is
 * indexed by both its source shape and its target shape. Scale, size and transform are recomputed
 * from page properties on every call.
 */
package com.solmeno.transform.visio.v2013.importer.adapter;

import com.solmeno.patterns.Adapter;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.visio.v2013.importer.facade.ConnectionFacade;
import com.solmeno.transform.visio.v2013.importer.facade.PageFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ProjectFacade;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeFacade;
import com.solmeno.transform.visio.v2013.model.Connection;
import com.solmeno.transform.visio.v2013.model.Page;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.Shape;
import com.solmeno.transform.visio.v2013.property.types.GeneralPropertyTypes;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageFacadeAdapter implements Adapter<PageFacade, Page> {

    private static final Logger logger = LoggerFactory.getLogger(PageFacadeAdapter.class);

    private final ProjectFacade projectFacade;

    public PageFacadeAdapter(ProjectFacade projectFacade) {
        this.projectFacade = projectFacade;
    }

    @Override
    public PageFacade adapt(final Page page) {
        // The background page is looked up once, now. The project adapter fills its page map in
        // page-id order, so a background page that has not been adapted yet comes back null here.
        PageFacade backgroundPageFacade = projectFacade.getPageFacade(page.getBackgroundPageId());

        // Insertion order is kept: each top-level shape comes first, followed by its descendants
        // depth-first.
        final Map<Integer, ShapeFacade> shapeFacadeMap = Maps.newLinkedHashMap();
        final List<ConnectionFacade> connections = Lists.newLinkedList();
        // These multimaps keep insertion order for each key, and get returns an empty collection
        // for a shape with no connections.
        final Multimap<ShapeFacade, ConnectionFacade> sourceShapeFacadeToConnectionFacadeMultimap = LinkedListMultimap
                .create();
        final Multimap<ShapeFacade, ConnectionFacade> targetShapeFacadeToConnectionFacadeMultimap = LinkedListMultimap
                .create();

        final PageFacade pageFacade = new PageFacade() {

            @Override
            public PropertyBag getPropertyBag() {
                return page.getPropertyBag();
            }

            @Override
            public Page getPage() {
                return page;
            }

            @Override
            public UnitValue getScale() {
                // Scale, size and transform are not cached; each call evaluates the page
                // properties again through this facade.
                return PageFacadeAdapter.getScale(this);
            }

            @Override
            public Point getSize() {
                return PageFacadeAdapter.getSize(this);
            }

            @Override
            public Transform getTransform() {
                return PageFacadeAdapter.getTransform(this);
            }

            @Override
            public ShapeFacade getShapeFacade(int id) {
                return shapeFacadeMap.get(id);
            }

            @Override
            public boolean containsShapes() {
                return !shapeFacadeMap.isEmpty();
            }

            @Override
            public Collection<ShapeFacade> getShapeFacades() {
                return shapeFacadeMap.values();
            }

            @Override
            public PageFacade getBackgroundPageFacade() {
                return backgroundPageFacade;
            }

            @Override
            public ProjectFacade getProjectFacade() {
                return projectFacade;
            }

            @Override
            public int getLineStyleId() {
                return page.getLineStyleId();
            }

            @Override
            public int getFillStyleId() {
                return page.getFillStyleId();
            }

            @Override
            public int getTextStyleId() {
                return page.getTextStyleId();
            }

            @Override
            public int getBaseMasterId() {
                return page.getBaseMasterId();
            }

            @Override
            public int getBaseMasterShapeId() {
                // A page has no master shape, so it reports -1, the same value used elsewhere for
                // an absent reference.
                return -1;
            }

            @Override
            public int getOwnerPageId() {
                return page.getOwnerPageId();
            }

            @Override
            public String toString() {
                return String.format("Page " + page.getId()); // TODO add page name
            }

            @Override
            public Collection<ConnectionFacade> getConnections() {
                return connections;
            }

            @Override
            public Collection<ConnectionFacade> getSourceConnections(ShapeFacade shapeFacade) {
                return sourceShapeFacadeToConnectionFacadeMultimap.get(shapeFacade);
            }

            @Override
            public Collection<ConnectionFacade> getTargetConnections(ShapeFacade shapeFacade) {
                return targetShapeFacadeToConnectionFacadeMultimap.get(shapeFacade);
            }
        };

        // Shape facades are built against this page facade, so they can reach the page and,
        // through it, the project.
        ShapeFacadeAdapter shapeFacadeAdapter = new ShapeFacadeAdapter(pageFacade);

        for (final int shapeId : page.getShapeIds()) {
            // Skips an id that is already in the map, for example one that was added as a
            // descendant of an earlier shape.
            if (shapeFacadeMap.containsKey(shapeId)) {
                continue;
            }
            Shape shape = page.getShape(shapeId);
            ShapeFacade shapeFacade = shapeFacadeAdapter.adapt(shape);
            recursivelyAddShapeFacadesToMap(shapeFacadeMap, shapeFacade);
        }

        for (Connection connection : page.getConnections()) {
            final ConnectionFacade.Type pinnedType;
            // Only source part types 9 (START) and 12 (END) make a connection; any other type is
            // logged at debug level and dropped.
            if (connection.getSourcePartType() == 9) { // pin at connection start?
                pinnedType = ConnectionFacade.Type.START;
            } else if (connection.getSourcePartType() == 12) { // pin at connection end?
                pinnedType = ConnectionFacade.Type.END;
            } else {
                logger.debug("Unsupported connection source part type: " + connection.getSourcePartType());
                continue;
            }
            // Source and target ids are looked up in the flattened map, so a connection can point
            // at a nested shape as well as a top-level one.
            final ShapeFacade sourceShapeFacade = shapeFacadeMap.get(connection.getSourceSheetId());
            final ShapeFacade targetShapeFacade = shapeFacadeMap.get(connection.getTargetSheetId());
            ConnectionFacade connectionFacade = new ConnectionFacade() {
                @Override
                public Type getType() {
                    return pinnedType;
                }

                @Override
                public ShapeFacade getSource() {
                    return sourceShapeFacade;
                }

                @Override
                public ShapeFacade getTarget() {
                    return targetShapeFacade;
                }
            };
            connections.add(connectionFacade);
            sourceShapeFacadeToConnectionFacadeMultimap.put(sourceShapeFacade, connectionFacade);
            targetShapeFacadeToConnectionFacadeMultimap.put(targetShapeFacade, connectionFacade);
        }

        return pageFacade;
    }

    /**
     * Adds shapes depth-first in pre-order. If an id appears twice, the later facade replaces the
     * earlier value, while the key stays where it was first inserted.
     */
    private static void recursivelyAddShapeFacadesToMap(Map<Integer, ShapeFacade> map, ShapeFacade shapeFacade) {
        // TODO detect duplicate shape ID's
        map.put(shapeFacade.getShape().getId(), shapeFacade);
        for (ShapeFacade childShapeFacade : shapeFacade.getShapeFacades()) {
            recursivelyAddShapeFacadesToMap(map, childShapeFacade);
        }
    }

    /**
     * The ratio is the page scale divided by the drawing scale; for example, 1 divided by 4 gives
     * 0.25. Because this is double division, a drawing scale of zero gives Infinity or NaN rather
     * than an exception.
     */
    private static UnitValue getScale(PageFacade pageFacade) {
        double pageScale = GeneralPropertyTypes.PAGE_SCALE.evaluate(pageFacade).getDouble();
        double drawingScale = GeneralPropertyTypes.DRAWING_SCALE.evaluate(pageFacade).getDouble();
        double canvasScaleValue = pageScale / drawingScale;
        return new UnitValue(canvasScaleValue, Unit.ratio);
    }

    /**
     * Page width and height are taken as inches and then scaled by the page scale ratio.
     */
    private static Point getSize(PageFacade pageFacade) {
        double pageWidth = GeneralPropertyTypes.PAGE_WIDTH.evaluate(pageFacade).getDouble();
        double pageHeight = GeneralPropertyTypes.PAGE_HEIGHT.evaluate(pageFacade).getDouble();
        Point size = new Point(pageWidth, pageHeight, Unit.inch);
        size = size.scale(getScale(pageFacade));
        return size;
    }

    /**
     * Moves the origin to the scaled page height on Y and applies the scale with its Y factor
     * negated, so Y is flipped; with a scaled height of 2.75 in and a ratio of 0.25, the position
     * is (0, 2.75 in) and the scale is (0.25, 0.25 times -1).
     */
    private static Transform getTransform(PageFacade pageFacade) {
        Transform canvasTransform = new Transform();

        Point canvasSize = getSize(pageFacade);
        UnitValue canvasScale = getScale(pageFacade);

        canvasTransform.setPosition(new Point(0, canvasSize.getY().getValue(Unit.inch), Unit.inch));
        canvasTransform.setScale(new Point(canvasScale, canvasScale.multiply(new UnitValue(-1, Unit.ratio))));

        return canvasTransform;
    }

}
