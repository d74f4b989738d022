// Stands in for the host's confluence.search.v2.sort.ModifiedSort: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.sort;

public class ModifiedSort extends AbstractSort {
    public ModifiedSort(Order order) {
        super("modified", order);
    }
}
