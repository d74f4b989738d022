/*
 * Defines a Confluence v2 search query under the key "batch-search" that expands to a boolean
 * query of four should clauses. A result matches if its "comment" field starts with "lucidchart"
 * or "draw.io", or if it has the label "lucidchart" or "drawio". The space is reported as the
 * query's only parameter, and space and comment are plain bean properties set before use.
 */
package com.solmeno.plugin.confluence.search;

import com.atlassian.confluence.search.v2.BooleanQueryBuilder;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.query.PrefixQuery;

import java.util.Collections;
import java.util.List;

public class BatchSearchQuery implements SearchQuery {
    private static final String BATCH_SPACE_SEARCH = "batch-search";
    /**
     * Field name searched by the prefix clauses in expand.
     */
    public static final String ATTACHMENT_VERSION_COMMENT = "comment";

    private String space;
    private String comment;

    @Override
    public String getKey() {
        return BATCH_SPACE_SEARCH;
    }

    @Override
    public List getParameters() {
        // The list holds exactly one element, which is null when no space was set.
        return Collections.singletonList(getSpace());
    }

    @Override
    public SearchQuery expand() {
        // With only should clauses and no must clause, a document has to match at least one of the
        // four.
        BooleanQueryBuilder<SearchQuery> fullQuery = (BooleanQueryBuilder<SearchQuery>)BooleanQuery.builder()
                .addShould(new PrefixQuery(ATTACHMENT_VERSION_COMMENT, "lucidchart"))
                .addShould(new LabelQuery("lucidchart"))
                .addShould(new PrefixQuery(ATTACHMENT_VERSION_COMMENT, "draw.io"))
                .addShould(new LabelQuery("drawio"));

        return fullQuery.build();
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
