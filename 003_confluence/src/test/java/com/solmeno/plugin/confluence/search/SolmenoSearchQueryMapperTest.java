/*
 * Checks the Lucene query that SolmenoSearchQueryMapper builds from SolmenoSearchQuery, first with
 * no filters and then with space, creator and name set.
 */
package com.solmeno.plugin.confluence.search;

import static org.junit.Assert.assertEquals;

import com.atlassian.confluence.search.contentnames.QueryTokenizer;
import com.solmeno.plugin.confluence.PluginFixture;

import org.junit.Test;

public class SolmenoSearchQueryMapperTest {

    @Test
    public void theLuceneQueryHoldsEachGivenFilter() throws Exception {
        try (PluginFixture plugin = new PluginFixture()) {
            QueryTokenizer tokenizer = plugin.site.getComponent("contentNameQueryTokenizer");
            // The mapper is created directly rather than taken from the context, so its tokenizer
            // must be set by hand, from the same site component the query uses.
            SolmenoSearchQueryMapper mapper = new SolmenoSearchQueryMapper();
            mapper.setContentNameQueryTokenizer(tokenizer);
            SolmenoSearchQuery query = new SolmenoSearchQuery(tokenizer);
            // Even a query with no filters is limited to solmeno documents.
            assertEquals("+com.solmeno.core.integration.confluence.isSolmenoDoc:true", mapper.convertToLuceneQuery(query).toString());
            query.setSpace("DEMO");
            query.setCreatorName("bob");
            query.setName("flow cha");
            // whole words match whole terms, the last (unfinished) one a prefix
            assertEquals("+com.solmeno.core.integration.confluence.isSolmenoDoc:true +spacekey:DEMO +creatorName:bob "
                    + "+content-name-unstemmed:flow +content-name-unstemmed:cha*", mapper.convertToLuceneQuery(query).toString());
        }
    }
}
