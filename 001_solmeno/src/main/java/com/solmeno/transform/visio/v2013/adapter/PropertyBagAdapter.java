/*
 * Turns the mixed list of Cell, Row and Section elements from a sheet into a PropertyBag tree.
 * Cells become leaf properties with a name, value and unit, and rows become properties whose child
 * bag holds their cells. Sections become properties whose child bag holds their cells and their
 * adapted rows. The nested adapters are static and share one cellAdapter, so rows and sections
 * build cells the same way as the top level. Objects of any other type are logged at debug level
 * and skipped.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.model.Property;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.PropertyBagImpl;
import com.microsoft.schemas.visio._2013.core.CellType;
import com.microsoft.schemas.visio._2013.core.RowType;
import com.microsoft.schemas.visio._2013.core.SectionType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyBagAdapter implements Adapter<PropertyBag, List<Object>> {
    private static final Logger logger = LoggerFactory.getLogger(PropertyBagAdapter.class);

    /**
     * The adapters keep no state, so one static instance of each serves every call.
     */
    private static final PropertyCellAdapter cellAdapter = new PropertyCellAdapter();
    private static final PropertyRowAdapter rowAdapter = new PropertyRowAdapter();
    private static final PropertySectionAdapter sectionAdapter = new PropertySectionAdapter();
    /**
     * One shared child bag is returned by every cell property, so cells do not each allocate an
     * empty bag.
     */
    private static final PropertyBag emptyPropertyBag = new PropertyBagImpl(true);

    @Override
    public PropertyBag adapt(List<Object> objects) {
        // A new bag is created for each call, and the input list is only read.
        PropertyBagImpl map = new PropertyBagImpl();

        for (Object object : objects) {
            if (object instanceof CellType) {
                map.add(cellAdapter.adapt((CellType) object));
            } else if (object instanceof RowType) {
                map.add(rowAdapter.adapt((RowType) object));
            } else if (object instanceof SectionType) {
                map.add(sectionAdapter.adapt((SectionType) object));
            } else {
                // The object is not added, so the bag holds only the three recognised kinds of
                // element.
                logger.debug("Unexpected object type: " + object.getClass().getName());
            }
        }

        return map;
    }


    /**
     * In this leaf adapter the property reads N, V and U from the cell on each call. Its index is
     * fixed at -1 and it is never deleted.
     */
    private static class PropertyCellAdapter implements Adapter<Property, CellType> {
        @Override
        public Property adapt(final CellType cell) {
            return new Property() {
                @Override
                public String getName() {
                    return cell.getN();
                }

                @Override
                public String getValue() {
                    return cell.getV();
                }

                @Override
                public int getIndex() {
                    return -1;
                }

                @Override
                public String getUnit() {
                    return cell.getU();
                }

                @Override
                public PropertyBag getChildPropertyBag() {
                    return emptyPropertyBag;
                }

                @Override
                public boolean isDeleted() {
                    return false;
                }

                // For example, N="Width" and V="2" print as Width = "2". When there is no value,
                // only the name is printed.
                @Override
                public String toString() {
                    if (getValue() == null) {
                        return getName();
                    } else {
                        return String.format("%s = \"%s\"", getName(), getValue());
                    }
                }
            };
        }
    }

    private static class PropertyRowAdapter implements Adapter<Property, RowType> {
        @Override
        public Property adapt(final RowType row) {
            // The row's cells are adapted eagerly into a fresh bag before the property is created,
            // and the row's value and unit are always null.
            PropertyBag bag = new PropertyBagImpl();

            for (CellType cell : row.getCell()) {
                bag.add(cellAdapter.adapt(cell));
            }

            return new Property() {
                @Override
                public String getName() {
                    // The row's T attribute takes precedence, and N is used only when T is absent.
                    return row.getT() == null ? row.getN() : row.getT();
                }

                @Override
                public String getValue() {
                    return null;
                }

                @Override
                public int getIndex() {
                    // A missing IX maps to -1, which toString treats as having no index.
                    return row.getIX() == null ? -1 : row.getIX().intValue();
                }

                @Override
                public String getUnit() {
                    return null;
                }

                @Override
                public boolean isDeleted() {
                    // Del is a nullable Boolean. The null check runs first so unboxing cannot
                    // throw, and an absent value means not deleted.
                    return row.isDel() != null && row.isDel();
                }

                @Override
                public PropertyBag getChildPropertyBag() {
                    return bag;
                }

                @Override
                public String toString() {
                    // For example, name "Scratch" with IX 3 prints as Scratch (Index 3). No name
                    // with IX 0 prints as (Index 0). No IX prints just the name, or an empty
                    // string when the name is also absent.
                    StringBuilder stringBuilder = new StringBuilder(64);
                    if (getName() != null) {
                        stringBuilder.append(getName());
                    }

                    if (getIndex() >= 0) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(' ');
                        }

                        stringBuilder.append("(Index " + getIndex() + ")");
                    }

                    return stringBuilder.toString();
                }
            };
        }
    }

    private static class PropertySectionAdapter implements Adapter<Property, SectionType> {
        @Override
        public Property adapt(final SectionType section) {
            PropertyBag bag = new PropertyBagImpl();

            // Only Cell and Row entries are kept. Any other entry type is dropped without logging,
            // unlike in the top-level loop.
            for (Object cellOrRow : section.getCellOrRow()) {
                if (cellOrRow instanceof CellType) {
                    CellType cell = (CellType) cellOrRow;
                    bag.add(cellAdapter.adapt(cell));
                } else if (cellOrRow instanceof RowType) {
                    RowType row = (RowType) cellOrRow;
                    bag.add(rowAdapter.adapt(row));
                }
            }

            return new Property() {
                @Override
                public String getName() {
                    return section.getN();
                }

                @Override
                public String getValue() {
                    return null;
                }

                @Override
                public int getIndex() {
                    return section.getIX() == null ? -1 : section.getIX().intValue();
                }

                @Override
                public String getUnit() {
                    return null;
                }

                @Override
                public boolean isDeleted() {
                    return section.isDel() != null && section.isDel();
                }

                @Override
                public PropertyBag getChildPropertyBag() {
                    return bag;
                }

                @Override
                public String toString() {
                    // String.format prints a missing name as null and a missing IX as -1. For
                    // example, it gives Geometry[2], or null[-1] when both are absent.
                    return String.format("%s[%d]", getName(), getIndex());
                }
            };
        }
    }
}
