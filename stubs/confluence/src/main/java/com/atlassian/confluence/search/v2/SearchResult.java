// Stands in for the host's confluence.search.v2.SearchResult: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

import java.util.Map;

public interface SearchResult {
    String getType();

    String getDisplayTitle();

    String getSpaceKey();

    String getSpaceName();

    /** containingContentId, containingContentDisplayTitle and attachmentMimeType (attachments). */
    Map<String, String> getExtraFields();

    String getField(String name);
}
