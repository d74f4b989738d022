/*
 * Search sort registered under the key "spaceKey". It expands into a string field sort on the
 * space-key search field, keeping the same order. The shared ASCENDING and DESCENDING instances
 * can be reused, and DEFAULT is the ASCENDING instance itself rather than a copy.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.confluence.search.v2.SearchFieldMappings;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.sort.AbstractSort;
import com.atlassian.confluence.search.v2.sort.FieldSort;

public class SpaceKeySort extends AbstractSort {

    public static final String KEY = "spaceKey";

    public SpaceKeySort(Order order){
        super(KEY,order);
    }

    @Override
    public SearchSort expand()
    {
        return new FieldSort(SearchFieldMappings.SPACE_KEY.getName(), Type.STRING, getOrder());
    }

    public static final SpaceKeySort DESCENDING = new SpaceKeySort(Order.DESCENDING);
    public static final SpaceKeySort ASCENDING = new SpaceKeySort(Order.ASCENDING);

    public static final SpaceKeySort DEFAULT = ASCENDING;

}
