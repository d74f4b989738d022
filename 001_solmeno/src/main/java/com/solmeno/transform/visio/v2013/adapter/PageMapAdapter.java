/*
 * Builds an insertion-ordered map from page id to a Page view for every page in the package's
 * pages part. For each page it converts the page sheet cells into a PropertyBag and follows the
 * page's r:id relationship from the pages part to its contents part. It then flattens the shape
 * trees into an id map and adapts any connect elements into Connection objects. Shapes,
 * connections and properties are built once here. Names, view settings, background flags and style
 * ids are read from the parsed page element each time a getter is called.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.opc.PackageContents;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.model.Connection;
import com.solmeno.transform.visio.v2013.model.Page;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.Shape;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.microsoft.schemas.visio._2013.core.ConnectType;
import com.microsoft.schemas.visio._2013.core.PageContentsType;
import com.microsoft.schemas.visio._2013.core.PageType;
import com.microsoft.schemas.visio._2013.core.PagesType;
import com.microsoft.schemas.visio._2013.core.ShapeType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageMapAdapter implements Adapter<Map<Integer, Page>, PackageContents> {
    private static final Logger logger = LoggerFactory.getLogger(PageMapAdapter.class);

    /**
     * Each page's r:id is resolved against the relationships of this part.
     */
    private static final URI pagesPartUrl;
    private static final QName relationshipAttributeQname = new QName("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");

    static {
        try {
            // The constant literal always parses, so the catch exists only to satisfy the checked
            // exception of the URI constructor.
            pagesPartUrl = new URI("/visio/pages/pages.xml");
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    private final PropertyBagAdapter propertyBagAdapter = new PropertyBagAdapter();

    @Override
    public Map<Integer, Page> adapt(PackageContents packageContents) {
        // A LinkedHashMap sits behind the HashMap type and keeps pages in the order they are
        // listed. As a result, the project's getPageIds iterates pages in document order.
        HashMap<Integer, Page> map = Maps.newLinkedHashMap();

        // Takes the first PagesType object, and fails with NoSuchElementException when the package
        // has none.
        PagesType pagesType = (PagesType) packageContents.getObjects(PagesType.class).iterator().next();
        List<PageType> pages = pagesType.getPage();
        for (PageType page : pages) {
            // The long id is narrowed to int. A page whose int id repeats replaces the earlier one
            // but keeps the earlier one's position in the ordered map.
            final int pageId = (int) page.getID();
            PropertyBag propertyBag = propertyBagAdapter.adapt(page.getPageSheet().getTextOrData1OrData2());

            // Resolve the page contents part through the page's relationship id.
            String relId = (String) page.getRel().getOtherAttributes().get(relationshipAttributeQname);
            PackageRelationship rel = packageContents.getRelationships(pagesPartUrl).getRelationshipByID(relId);
            // The target is resolved against the source part name. For example, page1.xml from
            // /visio/pages/pages.xml becomes /visio/pages/page1.xml.
            URI absoluteTargetUri = rel.getSourceURI().resolve(rel.getTargetURI());
            PageContentsType contents = (PageContentsType) packageContents.getObject(absoluteTargetUri);

            // A linked map makes getShapeIds return ids in traversal order: each top-level shape
            // followed by its descendants.
            final Map<Integer, Shape> shapeMap = Maps.newLinkedHashMap();
            // Unlike the master case, this adapter also receives the package contents and the URI
            // of this page's contents part.
            Adapter<Shape, ShapeType> shapeAdapter = new ShapeAdapter(page, packageContents, absoluteTargetUri);
            for(ShapeType shapeType : contents.getShapes().getShape()) {
                Shape shape = shapeAdapter.adapt(shapeType);
                recursivelyAddShapesToMap(shapeMap, shape);
            }

            final List<Connection> connections = Lists.newLinkedList();
            Adapter<Connection, ConnectType> connectionAdapter = new ConnectionAdapter();
            // The Connects element and its list may both be absent. In that case the page keeps an
            // empty connection list rather than null.
            if (contents.getConnects() != null && contents.getConnects().getConnect() != null) {
                for (ConnectType connect : contents.getConnects().getConnect()) {
                    connections.add(connectionAdapter.adapt(connect));
                }
            }

            // The anonymous Page captures the final locals and the loop's page element. Its base
            // master, base master shape and owner page ids are always -1.
            map.put(pageId, new Page() {
                @Override
                public int getId() {
                    return pageId;
                }

                @Override
                public String getName() {
                    return page.getName();
                }

                @Override
                public String getNameU() {
                    return page.getNameU();
                }

                @Override
                public double getViewScale() {
                    return page.getViewScale();
                }

                @Override
                public double getViewCenterX() {
                    return page.getViewCenterX();
                }

                @Override
                public double getViewCenterY() {
                    return page.getViewCenterY();
                }

                @Override
                public Collection<Connection> getConnections() {
                    return connections;
                }

                @Override
                public boolean isBackground() {
                    return page.isBackground() && page.isBackground();
                }

                @Override
                public int getBackgroundPageId() {
                    // BackPage is optional, and -1 means the page names no background page.
                    return page.getBackPage() == null ? -1 : page.getBackPage().intValue();
                }

                @Override
                public PropertyBag getPropertyBag() {
                    return propertyBag;
                }

                @Override
                public int getLineStyleId() {
                    // The style ids are read through the page sheet on every call rather than
                    // being captured during adapt.
                    return page.getPageSheet().getLineStyle().intValue();
                }

                @Override
                public int getFillStyleId() {
                    return page.getPageSheet().getFillStyle().intValue();
                }

                @Override
                public int getTextStyleId() {
                    return page.getPageSheet().getTextStyle().intValue();
                }

                @Override
                public int getBaseMasterId() {
                    return -1;
                }

                @Override
                public int getBaseMasterShapeId() {
                    return -1;
                }

                @Override
                public int getOwnerPageId() {
                    return -1;
                }

                @Override
                public Shape getShape(int id) {
                    return shapeMap.get(id);
                }

                @Override
                public Set<Integer> getShapeIds() {
                    return shapeMap.keySet();
                }
            });
        }

        return map;
    }

    /**
     * Walks depth-first and adds each parent before its children. A repeated id replaces the
     * stored shape, but the key keeps its first position in a LinkedHashMap.
     */
    private static void recursivelyAddShapesToMap(Map<Integer, Shape> map, Shape shape) {
        map.put(shape.getId(), shape);
        for (Shape childShape : shape.getChildShapes()) {
            recursivelyAddShapesToMap(map, childShape);
        }
    }
}
