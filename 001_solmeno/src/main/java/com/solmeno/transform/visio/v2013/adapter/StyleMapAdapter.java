/*
 * Turns every StyleSheet element of each document part into a Style keyed by its ID. Each style's
 * cells go through one shared PropertyBagAdapter, and its line, fill and text parent ids are read
 * once into final locals. The anonymous Style then only returns those captured values, so later
 * changes to the JAXB element do not reach it.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.opc.PackageContents;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.model.PropertyBag;
import com.solmeno.transform.visio.v2013.model.Style;
import com.microsoft.schemas.visio._2013.core.StyleSheetType;
import com.microsoft.schemas.visio._2013.core.VisioDocumentType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the document's style sheets, by style id, out of the document part. A style's missing
 * parent style ids are -1.
 */
public class StyleMapAdapter implements Adapter<Map<Integer, Style>, PackageContents> {

    /**
     * Created once with the adapter and reused for every style sheet.
     */
    private final PropertyBagAdapter propertyBagAdapter = new PropertyBagAdapter();

    @Override
    public Map<Integer, Style> adapt(PackageContents packageContents) {
        Map<Integer, Style> map = new LinkedHashMap<Integer, Style>();
        for (Object object : packageContents.getObjects(VisioDocumentType.class)) {
            VisioDocumentType document = (VisioDocumentType) object;
            // A document part without StyleSheets adds nothing, and the next part is still read.
            if (document.getStyleSheets() == null) {
                continue;
            }
            for (final StyleSheetType styleSheet : document.getStyleSheets().getStyleSheet()) {
                final int styleId = (int) styleSheet.getID();
                // Built now rather than on each call, so every getPropertyBag call returns the
                // same bag.
                final PropertyBag propertyBag = propertyBagAdapter.adapt(styleSheet.getTextOrData1OrData2());
                // The boxed attribute is null when the style names no parent. For example, a style
                // with LineStyle 3 and no FillStyle gets 3 and -1.
                final int lineStyleId = styleSheet.getLineStyle() == null ? -1 : styleSheet.getLineStyle().intValue();
                final int fillStyleId = styleSheet.getFillStyle() == null ? -1 : styleSheet.getFillStyle().intValue();
                final int textStyleId = styleSheet.getTextStyle() == null ? -1 : styleSheet.getTextStyle().intValue();
                // A repeated ID replaces the earlier style and keeps its place in the map.
                map.put(styleId, new Style() {
                    @Override
                    public int getId() {
                        return styleId;
                    }

                    @Override
                    public PropertyBag getPropertyBag() {
                        return propertyBag;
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
                });
            }
        }
        return map;
    }
}
