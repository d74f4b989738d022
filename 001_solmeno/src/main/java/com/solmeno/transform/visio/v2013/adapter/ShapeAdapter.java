/*
 * Turns one Visio 2013 shape element into a read-only Shape model, and does the same for all of
 * its nested shapes. Most values are read once, when adapt runs: the style and master ids (-1 when
 * the element is absent), the deleted flag, the text content, the property bag and the child
 * shapes. Each level of nesting gets a new child adapter that inherits the owner page id, the
 * package contents and the page relationship URI. Foreign data is found by following the shape's
 * relationship id through the page's relationships part to an object in the package. An adapter
 * built for a master has no package contents and an owner page id of -1, so its shapes never carry
 * foreign data.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.opc.PackageContents;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.model.ForeignData;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.Shape;
import com.google.common.collect.Lists;
import com.microsoft.schemas.visio._2013.core.ForeignDataType;
import com.microsoft.schemas.visio._2013.core.MasterType;
import com.microsoft.schemas.visio._2013.core.PageType;
import com.microsoft.schemas.visio._2013.core.ShapeType;
import com.microsoft.schemas.visio._2013.core.TextType;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.poi.openxml4j.opc.PackageRelationship;

public class ShapeAdapter implements Adapter<Shape, ShapeType> {
    private static enum OwnerType {
        PAGE, MASTER, SHAPE
    }

    /**
     * The id attribute in the OPC relationships namespace, which is the r:id on a ForeignData Rel
     * element; it is read from that element's other attributes.
     */
    private static final QName relationshipAttributeQname = new QName(
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");

    private final PropertyBagAdapter propertyBagAdapter = new PropertyBagAdapter();
    private final int ownerId;
    private final int ownerPageId;
    private final OwnerType ownerType;
    private final PackageContents packageContents;
    private final URI pageRelationshipUri;

    public ShapeAdapter(PageType ownerPage, PackageContents packageContents, URI pageRelationshipUri) {
        this((int) ownerPage.getID(), OwnerType.PAGE, (int) ownerPage.getID(), packageContents, pageRelationshipUri);
    }

    public ShapeAdapter(MasterType ownerMaster) {
        this((int) ownerMaster.getID(), OwnerType.MASTER, -1, null, null);
    }

    private ShapeAdapter(int ownerId, OwnerType ownerType, int ownerPageId, PackageContents packageContents,
            URI pageRelationshipUri) {
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.ownerPageId = ownerPageId;
        this.packageContents = packageContents;
        this.pageRelationshipUri = pageRelationshipUri;
    }

    @Override
    public Shape adapt(final ShapeType shape) {
        // The property bag adapter gets the whole mixed list of text, data and other child
        // elements and picks out what it needs.
        final PropertyBag propertyBag = propertyBagAdapter.adapt(shape.getTextOrData1OrData2());
        final List<Serializable> textXmlElements = getTextXmlElements(shape);
        // Each optional style reference becomes -1 when absent; for example, a shape with no
        // LineStyle attribute reports getLineStyleId() == -1.
        final int lineStyleId = shape.getLineStyle() == null ? -1 : shape.getLineStyle().intValue();
        final int fillStyleId = shape.getFillStyle() == null ? -1 : shape.getFillStyle().intValue();
        final int textStyleId = shape.getTextStyle() == null ? -1 : shape.getTextStyle().intValue();
        // A missing Del attribute counts as not deleted.
        final boolean isDeleted = (shape.isDel() == null) ? false : shape.isDel();
        final int shapeId = (int) shape.getID();
        final int baseMasterShapeId = shape.getMasterShape() == null ? -1 : shape.getMasterShape().intValue();
        final int baseMasterId = shape.getMaster() == null ? -1 : shape.getMaster().intValue();

        // The count is zero when either the Shapes wrapper or its list is missing, and it is also
        // used as the list's initial capacity.
        final int childShapeCount = (shape.getShapes() == null || shape.getShapes().getShape() == null) ? 0 : shape
                .getShapes().getShape().size();
        final List<Shape> childShapes = new ArrayList<Shape>(childShapeCount);
        if (childShapeCount > 0) {
            // The child adapter records this shape's ID as owner but keeps the page id, package
            // and relationship URI, so nested shapes resolve foreign data against the same page
            // relationships part; recursion goes as deep as the nesting does.
            ShapeAdapter childShapeAdapter = new ShapeAdapter((int) shape.getID(), OwnerType.SHAPE, ownerPageId,
                    packageContents, pageRelationshipUri);
            for (ShapeType childShape : shape.getShapes().getShape()) {
                childShapes.add(childShapeAdapter.adapt(childShape));
            }
        }

        final ForeignData foreignData = getForeignData(shape);

        // Most getters return values captured above, but name, NameU and type are read from the
        // JAXB shape each time they are called.
        return new Shape() {

            @Override
            public int getId() {
                return shapeId;
            }

            @Override
            public boolean isDeleted() {
                return isDeleted;
            }

            @Override
            public String getName() {
                return shape.getName();
            }

            @Override
            public String getNameU() {
                return shape.getNameU();
            }

            @Override
            public PropertyBag getPropertyBag() {

                return propertyBag;
            }

            @Override
            public String getShapeType() {
                return shape.getType();
            }

            @Override
            public int getBaseMasterShapeId() {
                return baseMasterShapeId;
            }

            @Override
            public List<Serializable> getTextXml() {
                return textXmlElements;
            }

            @Override
            public List<Shape> getChildShapes() {
                return childShapes;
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
                return baseMasterId;
            }

            @Override
            public int getOwnerPageId() {
                return ownerPageId;
            }

            @Override
            public ForeignData getForeignData() {
                return foreignData;
            }

        };
    }

    /**
     * Joins the mixed content (strings and inline elements) of every Text element in document
     * order into one list that callers cannot modify; the list is empty when the shape has no
     * text.
     */
    private List<Serializable> getTextXmlElements(ShapeType shape) {
        List<Serializable> elements = Lists.newLinkedList();
        for (Object object : shape.getTextOrData1OrData2()) {
            if (object instanceof TextType) {
                TextType text = (TextType) object;
                elements.addAll(text.getContent());
            }
        }
        return Collections.unmodifiableList(elements);
    }

    /**
     * Only the first ForeignData element is used; returns null when the shape has none, or when
     * there are no package contents to resolve it against (master shapes).
     */
    private ForeignData getForeignData(ShapeType shape) {
        if (packageContents == null) {
            return null;
        }
        for (Object object : shape.getTextOrData1OrData2()) {
            if (object instanceof ForeignDataType) {
                final ForeignDataType foreignData = (ForeignDataType) object;

                // Reads the r:id value from the Rel child and looks it up in the relationships
                // part of the owning page.
                String relId = (String) foreignData.getRel().getOtherAttributes().get(relationshipAttributeQname);
                PackageRelationship rel = packageContents.getRelationships(pageRelationshipUri).getRelationshipByID(
                        relId);
                // The relationship target is relative, so it is resolved against the source part
                // URI to get the absolute part name that the package contents are keyed by.
                URI absoluteTargetUri = rel.getSourceURI().resolve(rel.getTargetURI());
                // The package object at that part name is expected to be a ForeignData.Buffer, and
                // the cast fails with an exception when it is not.
                final ForeignData.Buffer buffer = (ForeignData.Buffer) packageContents.getObject(absoluteTargetUri);

                return new ForeignData() {
                    @Override
                    public String getForeignType() {
                        return foreignData.getForeignType();
                    }

                    @Override
                    public String getCompressionType() {
                        return foreignData.getCompressionType();
                    }

                    @Override
                    public double getCompressionLevel() {
                        return foreignData.getCompressionLevel();
                    }

                    @Override
                    public Buffer getBuffer() {
                        return buffer;
                    }
                };
            }
        }
        return null;
    }

}
