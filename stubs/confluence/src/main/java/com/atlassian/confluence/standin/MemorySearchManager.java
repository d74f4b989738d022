// Stand-in for the host's search: SearchManager and its helpers, matching queries against the in-memory content.
package com.atlassian.confluence.standin;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.search.contentnames.QueryToken;
import com.atlassian.confluence.search.contentnames.QueryTokenizer;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.query.PrefixQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.search.v2.query.TextQuery;
import com.atlassian.confluence.search.v2.sort.FieldSort;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * No index: each search walks the current content. A document's fields are spacekey, creatorName,
 * content-name-unstemmed (the title's words), title, type, comment (the version comment), labels
 * and what the registered Extractor2s give; a TextQuery matches when every word is in the title,
 * body, comment or extracted text. Queries of other kinds are expanded.
 */
public class MemorySearchManager implements SearchManager {
    private final Site site;
    private final SitePermissions permissions;
    private final List<Extractor2> extractors = new CopyOnWriteArrayList<>();

    MemorySearchManager(Site site, SitePermissions permissions) {
        this.site = site;
        this.permissions = permissions;
    }

    /** The host calls these for each piece of content it indexes (the plug-in's Extractor2). */
    public void addExtractor(Extractor2 extractor) {
        extractors.add(extractor);
    }

    @Override
    public SearchResults search(ISearch search) throws InvalidSearchException {
        List<ContentEntityObject> all = matchAll(search);
        List<SearchResult> page = page(all, search).stream().map(Result::new).collect(Collectors.toList());
        boolean lastPage = (long) search.getStartOffset() + search.getLimit() >= all.size();
        return new SearchResults() {
            @Override
            public List<SearchResult> getAll() {
                return page;
            }

            @Override
            public int size() {
                return page.size();
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public Iterator<SearchResult> iterator() {
                return page.iterator();
            }
        };
    }

    @Override
    public List<Searchable> searchEntities(ISearch search, EntityVersionPolicy policy) throws InvalidSearchException {
        // The EntityVersionPolicy is ignored; the hits are always the current stored objects.
        return new ArrayList<>(page(matchAll(search), search));
    }

    private static List<ContentEntityObject> page(List<ContentEntityObject> matches, ISearch search) {
        int from = Math.min(search.getStartOffset(), matches.size());
        int to = (int) Math.min((long) from + search.getLimit(), matches.size());
        return matches.subList(from, to);
    }

    private List<ContentEntityObject> matchAll(ISearch search) throws InvalidSearchException {
        List<ContentEntityObject> matches = new ArrayList<>();
        // No index is used: every search walks the current content, and with no sort the hits stay
        // in id order, whereas the host's search ranks them by relevance.
        for (ContentEntityObject content : site.currentContents()) {
            if (matches(search.getQuery(), new Document(content))) {
                matches.add(content);
            }
        }
        SearchSort sort = search.getSort();
        while (sort != null && sort.expand() != sort) {
            sort = sort.expand();
        }
        if (sort instanceof FieldSort) {
            String field = ((FieldSort) sort).getFieldName();
            matches.sort(Comparator.comparing(c -> String.valueOf(new Document(c).first(field))));
        } else if (sort instanceof ModifiedSort) {
            matches.sort(Comparator.comparing(ContentEntityObject::getLastModificationDate));
        }
        if (sort != null && sort.getOrder() == SearchSort.Order.DESCENDING) {
            java.util.Collections.reverse(matches);
        }
        return matches;
    }

    private boolean matches(SearchQuery query, Document doc) throws InvalidSearchException {
        // Must-not queries are never read, so they exclude nothing. When should queries exist, one
        // of them must match even if must queries are present, whereas in a Lucene boolean query
        // should clauses are optional beside must clauses.
        if (query instanceof BooleanQuery) {
            BooleanQuery bool = (BooleanQuery) query;
            for (SearchQuery must : bool.getMustQueries()) {
                if (!matches(must, doc)) {
                    return false;
                }
            }
            for (SearchQuery should : bool.getShouldQueries()) {
                if (matches(should, doc)) {
                    return true;
                }
            }
            return bool.getShouldQueries().isEmpty();
        }
        if (query instanceof TermQuery) {
            TermQuery term = (TermQuery) query;
            return doc.values(term.getFieldName()).stream().anyMatch(v -> v.equalsIgnoreCase(term.getValue()));
        }
        if (query instanceof PrefixQuery) {
            PrefixQuery prefix = (PrefixQuery) query;
            String start = prefix.getPrefix().toLowerCase(Locale.ROOT);
            return doc.values(prefix.getFieldName()).stream().anyMatch(v -> v.toLowerCase(Locale.ROOT).startsWith(start));
        }
        if (query instanceof TextQuery) {
            String text = doc.text().toLowerCase(Locale.ROOT);
            // This is a plain substring test on lower-cased text, with no stemming or word
            // boundaries, so "age" matches "page", unlike the host's analysed index.
            return words(((TextQuery) query).getText()).stream().allMatch(w -> text.contains(w.toLowerCase(Locale.ROOT)));
        }
        if (query instanceof LabelQuery) {
            return doc.values("labels").stream().anyMatch(v -> v.equalsIgnoreCase(((LabelQuery) query).getLabel()));
        }
        if (query instanceof ContentTypeQuery) {
            return doc.content.getTypeEnum() == ((ContentTypeQuery) query).getContentType();
        }
        if (query instanceof ViewPermissionQuery) {
            return permissions.canView(AuthenticatedUserThreadLocal.get(), doc.content);
        }
        SearchQuery expanded = query.expand();
        if (expanded == query) {
            throw new InvalidSearchException("No way to run a query of kind " + query.getKey());
        }
        return matches(expanded, doc);
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** The fields of one piece of content. */
    private class Document {
        private final ContentEntityObject content;
        private Map<String, List<String>> fields;

        Document(ContentEntityObject content) {
            this.content = content;
        }

        String first(String field) {
            List<String> values = values(field);
            return values.isEmpty() ? "" : values.get(0);
        }

        List<String> values(String field) {
            if (fields == null) {
                fields = new HashMap<>();
                Space space = Site.spaceOf(content);
                put("type", content.getType());
                put("title", content.getTitle());
                put("comment", content.getVersionComment());
                put("spacekey", space == null ? null : space.getKey());
                put("creatorName", content.getCreator() == null ? null : content.getCreator().getName());
                if (content.getTitle() != null) {
                    words(content.getTitle()).forEach(w -> put("content-name-unstemmed", w.toLowerCase(Locale.ROOT)));
                }
                content.getLabels().forEach(l -> put("labels", l.getName()));
                // The extractors run each time a Document is built, on every search and for every
                // result, rather than once at indexing, so changed content is found at once
                // without reindexing.
                for (Extractor2 extractor : extractors) {
                    Collection<FieldDescriptor> extracted = extractor.extractFields(content);
                    if (extracted != null) {
                        extracted.forEach(f -> put(f.getName(), f.getValue()));
                    }
                }
            }
            return fields.getOrDefault(field, List.of());
        }

        private void put(String field, String value) {
            if (value != null) {
                fields.computeIfAbsent(field, f -> new ArrayList<>()).add(value);
            }
        }

        String text() {
            StringBuilder text = new StringBuilder();
            text.append(content.getTitle()).append(' ').append(content.getBodyAsString()).append(' ').append(content.getVersionComment());
            for (Extractor2 extractor : extractors) {
                StringBuilder extracted = extractor.extractText(content);
                if (extracted != null) {
                    text.append(' ').append(extracted);
                }
            }
            return text.toString();
        }
    }

    /** One hit. */
    private class Result implements SearchResult {
        private final ContentEntityObject content;
        private final Document doc;

        Result(ContentEntityObject content) {
            this.content = content;
            this.doc = new Document(content);
        }

        @Override
        public String getType() {
            return content.getType();
        }

        @Override
        public String getDisplayTitle() {
            return content.getDisplayTitle();
        }

        @Override
        public String getSpaceKey() {
            Space space = Site.spaceOf(content);
            return space == null ? null : space.getKey();
        }

        @Override
        public String getSpaceName() {
            Space space = Site.spaceOf(content);
            return space == null ? null : space.getName();
        }

        @Override
        public Map<String, String> getExtraFields() {
            Map<String, String> extra = new HashMap<>();
            if (content instanceof Attachment) {
                Attachment attachment = (Attachment) content;
                extra.put("attachmentMimeType", attachment.getMediaType());
                if (attachment.getContainer() != null) {
                    extra.put("containingContentId", attachment.getContainer().getIdAsString());
                    extra.put("containingContentDisplayTitle", attachment.getContainer().getDisplayTitle());
                }
            }
            return extra;
        }

        @Override
        public String getField(String name) {
            List<String> values = doc.values(name);
            return values.isEmpty() ? null : values.get(0);
        }
    }

    /** Stands for "what the searching user may view". */
    static class ViewPermissionQuery implements SearchQuery {
        @Override
        public String getKey() {
            return "siteSearchPermissions";
        }

        @Override
        public List getParameters() {
            return List.of();
        }
    }

    SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory() {
        return ViewPermissionQuery::new;
    }

    PredefinedSearchBuilder predefinedSearchBuilder() {
        // Only the query text is used; the space, content-type and other search parameters are
        // ignored, unlike the host's builder.
        return (parameters, startOffset, limit) -> new ContentSearch(
                BooleanQuery.andQuery(new TextQuery(parameters.getQuery()), new ViewPermissionQuery()), null, startOffset, limit);
    }

    /** The words of a name; the last one may be unfinished. */
    QueryTokenizer contentNameQueryTokenizer() {
        return query -> {
            List<String> words = words(query);
            List<QueryToken> tokens = new ArrayList<>();
            for (int i = 0; i < words.size(); i++) {
                tokens.add(new QueryToken(words.get(i), i == words.size() - 1 ? QueryToken.Type.PARTIAL : QueryToken.Type.FULL));
            }
            return tokens;
        };
    }
}
