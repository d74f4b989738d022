/*
 * Defines the search query that finds Solmeno diagram attachments in the Confluence index. Callers
 * set space, creator name and name, then expand turns them into one boolean query: a must clause
 * on the Solmeno flag field, plus one must clause for each filter that is set. The name filter is
 * split by the injected tokenizer into a nested group of should clauses over the display-name
 * field and the unstemmed content-name field. The key and the space parameter identify the query
 * to the search framework.
 */
package com.solmeno.plugin.confluence.search;

import com.atlassian.confluence.search.contentnames.QueryToken;
import com.atlassian.confluence.search.contentnames.QueryTokenizer;
import com.atlassian.confluence.search.v2.BooleanQueryBuilder;
import com.atlassian.confluence.search.v2.SearchFieldMappings;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.PrefixQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Search over attachments flagged by SolmenoDiagramExtractor. It can be narrowed by space, creator
 * and name.
 */
public class SolmenoSearchQuery implements SearchQuery {

    private static final Logger logger = LoggerFactory.getLogger(SolmenoSearchQuery.class);

    /**
     * These field names must stay the same as the ones SolmenoDiagramExtractor writes.
     */
    public static final String IS_SOLMENO_DOC_SEARCH_FIELD = "com.solmeno.core.integration.confluence.isSolmenoDoc";
    public static final String SOLMENO_DISPLAYNAME_SEARCH_FIELD = "com.solmeno.core.integration.confluence.solmenoDisplayName";

    /**
     * Key returned by getKey for this query type.
     */
    private static final String SOLMENO_SPACE_SEARCH = "solmeno-search";

    private final QueryTokenizer contentNameQueryTokenizer;

    private String space;
    private String name;
    private String creatorName;

    public SolmenoSearchQuery(QueryTokenizer contentNameQueryTokenizer) {
        this.contentNameQueryTokenizer = contentNameQueryTokenizer;
    }

    @Override
    public String getKey() {
        return SOLMENO_SPACE_SEARCH;
    }

    @Override
    public List getParameters() {
        // Only the space is reported as a parameter, and it is null when unset; creator and name
        // are not included.
        return Collections.singletonList(getSpace());
    }

    @Override
    public SearchQuery expand() {
        // Every result must carry the Solmeno flag. Each filter below is another must clause, so
        // all given filters apply together.
        BooleanQueryBuilder<SearchQuery> fullQuery = (BooleanQueryBuilder<SearchQuery>) BooleanQuery.builder()
                .addMust(new TermQuery(IS_SOLMENO_DOC_SEARCH_FIELD, "true"));
        // Space and creator are tested only for null, so an empty string still adds a term that
        // has to match exactly.
        if (getSpace() != null)
            fullQuery.addMust(new TermQuery(SearchFieldMappings.SPACE_KEY.getName(), getSpace()));
        if (getCreatorName() != null)
            fullQuery.addMust(new TermQuery(SearchFieldMappings.CREATOR.getName(), getCreatorName()));
        // A null, empty or whitespace-only name adds no name clause at all.
        if (StringUtils.isNotBlank(getName())) {
            // The nested group is added as a single must clause, so at least one of its should
            // clauses has to match.
            var nameQuery = (BooleanQuery.Builder) BooleanQuery.builder();
            List<QueryToken> queryTokens = this.contentNameQueryTokenizer.tokenize(getName());
            for (QueryToken queryToken: queryTokens) {
                // A FULL token is matched as a whole term and any other token type as a prefix.
                // The display-name clause always uses the whole name, not the token text: if the
                // name yields two non-FULL tokens, the same display-name prefix clause is added
                // twice, and one content-name prefix clause is added for each token.
                if (queryToken.getType().equals(QueryToken.Type.FULL)) {
                    nameQuery.addShould(new TermQuery(SOLMENO_DISPLAYNAME_SEARCH_FIELD, getName()));
                    nameQuery.addShould(new TermQuery(SearchFieldMappings.CONTENT_NAME_UNSTEMMED.getName(), queryToken.getText()));
                } else {
                    nameQuery.addShould(new PrefixQuery(SOLMENO_DISPLAYNAME_SEARCH_FIELD, getName()));
                    nameQuery.addShould(new PrefixQuery(SearchFieldMappings.CONTENT_NAME_UNSTEMMED.getName(),
                            queryToken.getText()));

                }
            }

            fullQuery.addMust(nameQuery.build());
        }
        return fullQuery.build();
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    @Override
    public String toString() {
        // Prints the three filter values, showing null for those left unset.
        return "SolmenoSearchQuery{" +
                "space='" + space + '\'' +
                ", name='" + name + '\'' +
                ", creatorName='" + creatorName + '\'' +
                '}';
    }
}
