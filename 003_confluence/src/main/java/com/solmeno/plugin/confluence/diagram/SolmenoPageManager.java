/*
 * Looks up pages, spaces, drafts and content through two APIs. ContentService and SpaceService
 * return Content and Space models, while PageManager, SpaceManager, DraftManager and
 * ContentEntityManager back the OldWay methods, which return entity objects. getHybridContent
 * joins the two by falling back from a Content lookup to the personal draft with the same id. Save
 * calls are delegated to PageManager, the Content-based counterparts throw
 * UnsupportedOperationException, and two generic wrappers turn a null lookup result into a thrown
 * exception.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.solmeno.plugin.confluence.util.ExpansionsUtil;
import com.solmeno.plugin.confluence.util.HybridContent;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import lombok.SneakyThrows;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

public class SolmenoPageManager {

    private final static Logger log = LoggerFactory.getLogger(SolmenoPageManager.class);

    private final static String NOT_IMPLEMENTED_ERR_TEXT = "not implemented";

    private final PageManager pageManager;
    private final DraftManager draftManager;
    private final SpaceManager spaceManager;
    private final ContentEntityManager contentEntityManager;
    private final ContentService contentService;
    private final SpaceService spaceService;

    /**
     * The ContentEntityManager is injected by the bean name contentEntityManager, which the
     * Qualifier selects when more than one candidate exists.
     */
    public SolmenoPageManager(PageManager pageManager,
                             DraftManager draftManager,
                             SpaceManager spaceManager,
                             @Qualifier("contentEntityManager") ContentEntityManager contentEntityManager,
                             final ContentService contentService,
                             final SpaceService spaceService) {
        this.pageManager = pageManager;
        this.draftManager = draftManager;
        this.spaceManager = spaceManager;
        this.contentEntityManager = contentEntityManager;
        this.contentService = contentService;
        this.spaceService = spaceService;
    }

    /**
     * Matches any status and expands space, version, container and metadata; a null result, when
     * nothing matches, is what makes getHybridContent try a draft.
     */
    public Content getContent(ContentId contentId) {
        return contentService.find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
                .withAnyStatus()
                .withId(contentId)
                .fetchOrNull();
    }

    /**
     * Exactly one setter is called: the Content when it is found, otherwise the draft fetched with
     * the same numeric id, which is stored as returned, without a null check.
     */
    public HybridContent getHybridContent(String id) {
        try {

            ContentId contentId = ContentId.valueOf(id);

            Content content = getContent(contentId);

            HybridContent hybridContent = new HybridContent();
            if (content == null) {
                // if content is null, probably it is draft, try to fetch it
                Draft draft = getPersonalDraft(contentId.asLong());
                hybridContent.setContentEntityObject(draft);
            } else {
                hybridContent.setContent(content);
            }
            return hybridContent;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Expands only history and reads its latest flag, so the id of an older version yields false;
     * when no content matches, the result is true.
     */
    public boolean isLatestContentVersion(long contentId) {
        return contentService.find(ExpansionsUtil.parse("history"))
                .withAnyStatus()
                .withId(ContentId.of(contentId))
                .fetch()
                .map(c -> c.getHistory().isLatest())
                // FIXME: handle None case
                .orElse(true);
    }

    public Content getPage(long pageId) {
        return contentService.find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
                .withAnyStatus()
                .withType(ContentType.PAGE)
                .withId(ContentId.of(pageId))
                .fetchOrNull();
    }

    /**
     * Unlike getPage(long), only the listed statuses match, so a list holding just CURRENT
     * excludes pages in any other status.
     */
    public Content getPage(long pageId, List<ContentStatus> contentStatus) {
        return contentService.find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
                .withStatus(contentStatus)
                .withType(ContentType.PAGE)
                .withId(ContentId.of(pageId))
                .fetchOrNull();
    }

    /**
     * Resolves the space key first, and an unknown key returns null without a content query;
     * otherwise the page is matched by title within that space, in any status.
     */
    public Content getPage(String spaceKey, String pageName){
        // TODO: return null for invalid parameter instead?
        Space space = getSpace(spaceKey);
        if (space == null) {
            return null;
        } else {
            return contentService.find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
                    .withAnyStatus()
                    .withType(ContentType.PAGE)
                    .withSpace(space)
                    .withTitle(pageName)
                    .fetchOrNull();
        }
    }

    /**
     * fetchOrNull gives null for an unknown key, which getPage(spaceKey, pageName) relies on.
     */
    public Space getSpace(String spaceKey) {
        return spaceService.find()
                .withKeys(spaceKey)
                .fetchOrNull();
    }

    public com.atlassian.confluence.spaces.Space getSpaceOldWay(String spaceKey) {
        return spaceManager.getSpace(spaceKey);
    }

    public ContentEntityObject getContentOldWay(long contentId) {
        return contentEntityManager.getById(contentId);
    }

    public Page getPageOldWay(String space, String pageString) {
        return pageManager.getPage(space, pageString);
    }

    public Draft getPersonalDraft(long draftId) {
        return draftManager.getDraft(draftId);
    }

    public Page getPageOldWay(Long pageId) {
        return pageManager.getPage(pageId);
    }

    public List<BlogPost> getBlogPostsOldWay(com.atlassian.confluence.spaces.Space space, boolean flag) {
        return pageManager.getBlogPosts(space, flag);
    }

    public List<Content> getBlogPosts(String space, boolean flag) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    public ContentEntityObject getByIdOldWay(long pageId) {
        return pageManager.getById(pageId);
    }

    /**
     * Expects the id of a Page: the latest version is cast to Page, so a blog post id makes the
     * cast throw ClassCastException.
     */
    public Page getLatestByIdOldWay(long pageId) {
        return (Page) getByIdOldWay(pageId).getLatestVersion();
    }

    public Content getLatestPage(long pageId) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    /**
     * Passes the original entity and the save context through to PageManager; as annotated, both
     * may be null.
     */
    public void saveContentEntityOldWay(ContentEntityObject obj, @Nullable ContentEntityObject origObj, @Nullable SaveContext saveContext) {
        pageManager.saveContentEntity(obj, origObj, saveContext);
    }

    public void saveContentEntity(Content page, @Nullable Content origPage, @Nullable SaveContext saveContext) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    public void saveContentEntityOldWay(ContentEntityObject obj, @Nullable SaveContext saveContext) {
        pageManager.saveContentEntity(obj, saveContext);
    }

    public void saveContentEntity(Content page, @Nullable SaveContext saveContext) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    // returns the function's result, or throws the given exception if it is null
    @SneakyThrows
    public <T> Content orThrowWrapper(Function<T, Content> function, T input, Throwable exception) {
        // SneakyThrows lets a checked Throwable escape without a throws clause. The caller builds
        // the exception object before the call, so its stack trace points at where the caller
        // created it. For example, orThrowWrapper(this::getContent, id, new
        // ObjectNotFoundException("missing")) returns the Content or throws that same instance.
        return Optional.ofNullable(function.apply(input))
                .orElseThrow(() -> exception);
    }

    // returns the function's result, or throws the given exception if it is null
    @SneakyThrows
    public <T, E> Content throwableWrapper(BiFunction<T, E, Content> function, T input1, E input2, Throwable exception) {
        // Works like orThrowWrapper for a two-argument lookup; for example,
        // throwableWrapper(this::getPage, spaceKey, pageName, ex) throws ex when either the space
        // or the titled page is missing.
        return Optional.ofNullable(function.apply(input1, input2))
                .orElseThrow(() -> exception);
    }
}
