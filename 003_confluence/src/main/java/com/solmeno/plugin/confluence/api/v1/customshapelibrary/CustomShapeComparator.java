/*
 * Orders custom shapes by ascending getOrder value.
 */
package com.solmeno.plugin.confluence.api.v1.customshapelibrary;

import com.solmeno.plugin.confluence.api.v1.ao.CustomShapeEntity;

import java.util.Comparator;

public class CustomShapeComparator implements Comparator<CustomShapeEntity> {

    @Override
    public int compare(CustomShapeEntity a, CustomShapeEntity b) {
        // getOrder returns an Integer, so each comparison unboxes it, and a null order throws
        // NullPointerException.
        if (a.getOrder() > b.getOrder()) {
            return 1;
        } else if (a.getOrder() < b.getOrder()) {
            return -1;
        } else {
            return 0;
        }
    }
}
