/*
 * Reads the FaceNames element of every document part and maps each NameU to a small FaceName
 * object holding that name. Entries keep document order, and a repeated NameU replaces the earlier
 * object under the same key.
 */
package com.solmeno.transform.visio.v2013.adapter;

import com.solmeno.opc.PackageContents;
import com.solmeno.patterns.Adapter;
import com.solmeno.transform.visio.v2013.model.FaceName;
import com.microsoft.schemas.visio._2013.core.FaceNameType;
import com.microsoft.schemas.visio._2013.core.VisioDocumentType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the document's fonts, by name, out of the document part.
 */
public class FaceNameMapAdapter implements Adapter<Map<String, FaceName>, PackageContents> {

    @Override
    public Map<String, FaceName> adapt(PackageContents packageContents) {
        Map<String, FaceName> map = new LinkedHashMap<String, FaceName>();
        for (Object object : packageContents.getObjects(VisioDocumentType.class)) {
            VisioDocumentType document = (VisioDocumentType) object;
            if (document.getFaceNames() != null) {
                for (FaceNameType faceName : document.getFaceNames().getFaceName()) {
                    // Copied into a final local so the anonymous FaceName below can capture it. A
                    // null NameU becomes a null key, which LinkedHashMap accepts.
                    final String name = faceName.getNameU();
                    map.put(name, new FaceName() {
                        @Override
                        public String getName() {
                            return name;
                        }
                    });
                }
            }
        }
        return map;
    }
}
