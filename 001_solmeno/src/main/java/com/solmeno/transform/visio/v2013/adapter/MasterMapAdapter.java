/*
 * Builds a map from master id to a Master view for every master listed in the package's masters
 * part. For each entry it follows the r:id relationship from the masters part to that master's
 * contents part. It then adapts the top-level shapes with a ShapeAdapter and flattens every shape
 * tree into one id-keyed map. It also converts the master's page sheet cells into a PropertyBag
 * and reads the style ids. The resulting Master captures the shapes, properties and style ids,
 * while its name getters read the parsed master element.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.opc.PackageContents;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.model.Master;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.Shape;
import com.google.common.collect.Maps;
import com.microsoft.schemas.visio._2013.core.MasterContentsType;
import com.microsoft.schemas.visio._2013.core.MasterType;
import com.microsoft.schemas.visio._2013.core.MastersType;
import com.microsoft.schemas.visio._2013.core.PageSheetType;
import com.microsoft.schemas.visio._2013.core.ShapeType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MasterMapAdapter implements Adapter<Map<Integer, Master>, PackageContents> {
    private static final Logger logger = LoggerFactory.getLogger(MasterMapAdapter.class);

    /**
     * Each master's r:id is looked up among the relationships of this part, so the ids must belong
     * to the masters part.
     */
    private static final URI mastersPartUri;
    /**
     * This is the r:id attribute in the Office relationships namespace. The JAXB model does not
     * map it, so it is read from each master's Rel element through its other-attributes map.
     */
    private static final QName relationshipAttributeQname = new QName("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");

    static {
        // The literal is a valid URI, so the checked URISyntaxException cannot arise here. It is
        // rethrown unchecked only because the constructor declares it.
        try {
            mastersPartUri = new URI("/visio/masters/masters.xml");
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    private final PropertyBagAdapter propertyBagAdapter = new PropertyBagAdapter();

    @Override
    public Map<Integer, Master> adapt(PackageContents packageContents) {
        HashMap<Integer, Master> map = Maps.newHashMap();

        // Only the first MastersType object is used, and iterator().next() throws
        // NoSuchElementException when the package holds none.
        MastersType mastersType = (MastersType) packageContents.getObjects(MastersType.class).iterator().next();
        List<MasterType> masters = mastersType.getMaster();
        for (MasterType master : masters) {
            // The XML id is a long and is narrowed to int. A later master with the same int id
            // replaces the earlier one in the map.
            final int masterId = (int) master.getID();

            // Resolve the master contents part through the master's relationship id.
            String relId = (String) master.getRel().getOtherAttributes().get(relationshipAttributeQname);
            PackageRelationship rel = packageContents.getRelationships(mastersPartUri).getRelationshipByID(relId);
            // Relationship targets are relative to their source part. For example, a target of
            // master1.xml from /visio/masters/masters.xml resolves to /visio/masters/master1.xml,
            // which is then used to fetch the parsed contents.
            URI absoluteTargetUri = rel.getSourceURI().resolve(rel.getTargetURI());
            MasterContentsType contents = (MasterContentsType) packageContents.getObject(absoluteTargetUri);

            final Map<Integer, Shape> shapeMap = new HashMap<Integer, Shape>();
            // A new shape adapter is built for each master because it takes the current master as
            // its constructor argument.
            Adapter<Shape, ShapeType> shapeAdapter = new ShapeAdapter(master);
            for(ShapeType shapeType : contents.getShapes().getShape()) {
                Shape shape = shapeAdapter.adapt(shapeType);
                // Only top-level shapes are iterated here. The recursion adds every nested child,
                // so getShape and getShapeIds cover the whole tree.
                recursivelyAddShapesToMap(shapeMap, shape);
            }

            PropertyBag propertyBag = propertyBagAdapter.adapt(master.getPageSheet().getTextOrData1OrData2());

            PageSheetType masterPageSheet = master.getPageSheet();

            /*
            * Style IDs missing from the master page sheet are set to -1 here
            */
            final int lineStyleId = masterPageSheet.getLineStyle() == null ? -1 : masterPageSheet.getLineStyle().intValue();
            final int fillStyleId = masterPageSheet.getFillStyle() == null ? -1 : masterPageSheet.getFillStyle().intValue();
            final int textStyleId = masterPageSheet.getTextStyle() == null ? -1 : masterPageSheet.getTextStyle().intValue();

            // The anonymous Master captures the final locals and the loop's master element. For
            // masters, the base master, base master shape and owner page ids are always -1.
            map.put(masterId, new Master() {
                @Override
                public int getId() {
                    return masterId;
                }

                @Override
                public String getName() {
                    return master.getName();
                }

                @Override
                public String getNameU() {
                    return master.getNameU();
                }

                @Override
                public PropertyBag getPropertyBag() {
                    return propertyBag;
                }

                @Override
                public Shape getShape(int id) {
                    return shapeMap.get(id);
                }

                @Override
                public Set<Integer> getShapeIds() {
                    return shapeMap.keySet();
                }

                @Override
                public int getLineStyleId() {
                    return lineStyleId;
                }

                @Override
                public int getFillStyleId() {
                    return fillStyleId;
                }

                @Override
                public int getTextStyleId() {
                    return textStyleId;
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
            });
        }

        return map;
    }

    /**
     * Walks depth-first and adds each parent before its children. If two shapes share an id, the
     * one visited later overwrites the earlier entry.
     */
    private static void recursivelyAddShapesToMap(Map<Integer, Shape> map, Shape shape) {
        map.put(shape.getId(), shape);
        for (Shape childShape : shape.getChildShapes()) {
            recursivelyAddShapesToMap(map, childShape);
        }
    }
}
