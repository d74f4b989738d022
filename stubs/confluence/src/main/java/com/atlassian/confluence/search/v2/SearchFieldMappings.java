// Stands in for the host's confluence.search.v2.SearchFieldMappings: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

/** Index field names, the same the plug-in's lucene mapper names literally. */
public final class SearchFieldMappings {
    public static final FieldMapping SPACE_KEY = new FieldMapping("spacekey");
    public static final FieldMapping CREATOR = new FieldMapping("creatorName");
    public static final FieldMapping CONTENT_NAME_UNSTEMMED = new FieldMapping("content-name-unstemmed");

    private SearchFieldMappings() {
    }
}
