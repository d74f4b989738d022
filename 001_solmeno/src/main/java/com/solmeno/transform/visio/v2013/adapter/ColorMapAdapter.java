/*
 * Reads the Colors element of every document part the package holds and maps each entry's index to
 * its colour parsed from the RGB text. Entries go in document order, and a later entry with an
 * index already seen replaces the colour but keeps the first entry's place in the map.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.opc.PackageContents;
import com.solmeno.patterns.Adapter;
import com.microsoft.schemas.visio._2013.core.ColorEntryType;
import com.microsoft.schemas.visio._2013.core.VisioDocumentType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the document's colour table, from colour index to colour, out of the document part.
 * Without a document part or a Colors element the table is empty.
 */
public class ColorMapAdapter implements Adapter<Map<Integer, RgbaColor>, PackageContents> {

    @Override
    public Map<Integer, RgbaColor> adapt(PackageContents packageContents) {
        // A LinkedHashMap, so iteration follows the order the entries were read.
        Map<Integer, RgbaColor> map = new LinkedHashMap<Integer, RgbaColor>();
        for (Object object : packageContents.getObjects(VisioDocumentType.class)) {
            VisioDocumentType document = (VisioDocumentType) object;
            if (document.getColors() != null) {
                for (ColorEntryType colorEntry : document.getColors().getColorEntry()) {
                    // The index is narrowed to int to serve as the key.
                    map.put((int) colorEntry.getIX(), RgbaColor.fromCssHexString(colorEntry.getRGB()));
                }
            }
        }
        return map;
    }
}
