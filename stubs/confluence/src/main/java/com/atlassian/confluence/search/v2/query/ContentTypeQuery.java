// Stands in for the host's confluence.search.v2.query.ContentTypeQuery: only the members the plug-in calls.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.List;

public class ContentTypeQuery implements SearchQuery {
    private final ContentTypeEnum contentType;

    public ContentTypeQuery(ContentTypeEnum contentType) {
        this.contentType = contentType;
    }

    public ContentTypeEnum getContentType() {
        return contentType;
    }

    @Override
    public String getKey() {
        return "contentType";
    }

    @Override
    public List getParameters() {
        return List.of(contentType);
    }
}
