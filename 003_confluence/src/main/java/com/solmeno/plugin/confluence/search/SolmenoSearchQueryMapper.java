/*
 * Turns a SolmenoSearchQuery into one Lucene BooleanQuery in which every clause must match: a
 * fixed clause on the indexed Solmeno flag, then a space-key and creator-name term when those
 * values are set, then one clause per token of the name. Name tokens come from the injected
 * tokenizer, so setContentNameQueryTokenizer has to run before any query carrying a name is
 * converted.
 */
package com.solmeno.plugin.confluence.search;

import com.atlassian.confluence.search.contentnames.QueryToken;
import com.atlassian.confluence.search.contentnames.QueryTokenizer;
import com.atlassian.confluence.search.v2.lucene.LuceneQueryMapper;

import java.util.List;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Builds the Lucene query for Solmeno diagram searches. Every clause is MUST, so all filters that
 * are given are ANDed together.
 */
public class SolmenoSearchQueryMapper implements LuceneQueryMapper<SolmenoSearchQuery> {
  /**
   * Splits the name filter into tokens; it is set only through the setter, never in the
   * constructor.
   */
  private QueryTokenizer contentNameQueryTokenizer;

  public SolmenoSearchQueryMapper() {
  }

  public Query convertToLuceneQuery(SolmenoSearchQuery searchQuery) {
    BooleanQuery fullQuery = new BooleanQuery();

    // Matches only documents indexed with the flag text exactly "true", the same field the result
    // renderer reads.
    Query solmenoQuery = new TermQuery(new Term("com.solmeno.core.integration.confluence.isSolmenoDoc", "true"));
    fullQuery.add(solmenoQuery, BooleanClause.Occur.MUST);

    // Each optional filter is skipped when its value is null, so a query with no fields set
    // matches every Solmeno document.
    if(null != searchQuery.getSpace()){
      Query spaceQuery = new TermQuery(new Term("spacekey", searchQuery.getSpace()));
      fullQuery.add(spaceQuery, BooleanClause.Occur.MUST);
    }

    if(null != searchQuery.getCreatorName()){
      Query creatorName = new TermQuery(new Term("creatorName", searchQuery.getCreatorName()));
      fullQuery.add(creatorName, BooleanClause.Occur.MUST);
    }

    if(null != searchQuery.getName()) {
      // Each token adds its own MUST clause, so a hit needs every token: a FULL token must equal a
      // whole term of the unstemmed name field, while any other token type only has to start one,
      // so a non-FULL token "dia" also matches "diagram".
      List<QueryToken> queryTokens = contentNameQueryTokenizer.tokenize(searchQuery.getName());
      for (QueryToken queryToken : queryTokens) {
        if (queryToken.getType().equals(QueryToken.Type.FULL)) {
          Query nameQuery = new TermQuery(new Term("content-name-unstemmed", queryToken.getText()));
          fullQuery .add(nameQuery, BooleanClause.Occur.MUST);
        } else {
          Query prefixQuery = new PrefixQuery(new Term("content-name-unstemmed", queryToken.getText()));
          fullQuery.add(prefixQuery, BooleanClause.Occur.MUST);
        }
      }
    }
    return fullQuery;
  }

  public void setContentNameQueryTokenizer(QueryTokenizer contentNameQueryTokenizer) {
    this.contentNameQueryTokenizer = contentNameQueryTokenizer;
  }
}
