// Stand-in for the host's REST-model content services (ContentService, AttachmentService, SpaceService) over the in-memory site.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentBody;
import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.History;
import com.atlassian.confluence.api.model.content.Version;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.link.Link;
import com.atlassian.confluence.api.model.link.LinkType;
import com.atlassian.confluence.api.model.people.Person;
import com.atlassian.confluence.api.service.content.AttachmentService;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/** Every field is filled, the body only when expanded; content the current user may not view is not found. Drafts are left to DraftManager. */
class SiteContentServices {
    private final Site site;
    private final SitePermissions permissions;
    private final SiteAttachmentManager attachments;

    SiteContentServices(Site site, SitePermissions permissions) {
        this.site = site;
        this.permissions = permissions;
        this.attachments = new SiteAttachmentManager(site);
    }

    private boolean visible(ContentEntityObject entity) {
        return permissions.canView(AuthenticatedUserThreadLocal.get(), entity);
    }

    Content toContent(ContentEntityObject entity, Expansion... expansions) {
        boolean withBody = Arrays.stream(expansions).anyMatch(e -> "body".equals(e.getPropertyName()));
        Content content = new Content();
        content.setId(entity.getContentId());
        content.setType(typeOf(entity));
        // Only TRASHED or CURRENT is set here, so an older version also reads as CURRENT, whereas
        // Confluence reports HISTORICAL for a version that is not the latest.
        content.setStatus(entity.isDeleted() ? ContentStatus.TRASHED : ContentStatus.CURRENT);
        content.setTitle(entity.getTitle());
        Space space = Site.spaceOf(entity);
        content.setSpace(space == null ? null : toSpace(space));
        ConfluenceUser by = entity.getLastModifier();
        content.setVersion(new Version(entity.getVersion(), new Person(by == null ? null : by.getKey())));
        content.setHistory(new History(entity.isLatestVersion()));
        Map<String, Object> metadata = new HashMap<>();
        Map<ContentRepresentation, ContentBody> body = new HashMap<>();
        if (entity instanceof Attachment) {
            Attachment attachment = (Attachment) entity;
            metadata.put("mediaType", attachment.getMediaType());
            content.setContainer(toContent(attachment.getContainer()));
        } else if (entity instanceof Comment) {
            content.setContainer(toContent(((Comment) entity).getContainer()));
        }
        if (withBody && entity instanceof Attachment) {
            try (var in = attachments.getAttachmentData((Attachment) entity)) {
                // callers turn the text back into bytes with the default charset
                body.put(ContentRepresentation.RAW, new ContentBody(in == null ? "" : new String(in.readAllBytes(), Charset.defaultCharset())));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        } else if (withBody) {
            body.put(ContentRepresentation.RAW, new ContentBody(entity.getBodyAsString()));
        }
        content.setMetadata(metadata);
        content.setBody(body);
        content.setLinks(Map.of(LinkType.WEB_UI, new Link(entity.getUrlPath())));
        return content;
    }

    static ContentType typeOf(ContentEntityObject entity) {
        if (entity instanceof Attachment) {
            return ContentType.ATTACHMENT;
        }
        if (entity instanceof Comment) {
            return ContentType.COMMENT;
        }
        return entity instanceof BlogPost ? ContentType.BLOG_POST : ContentType.PAGE;
    }

    static com.atlassian.confluence.api.model.content.Space toSpace(Space space) {
        return new com.atlassian.confluence.api.model.content.Space(space.getKey(), space.getName());
    }

    ContentService contentService() {
        return expansions -> new ContentService.ContentFinder() {
            private final List<Predicate<ContentEntityObject>> filters = new ArrayList<>();
            private boolean anyStatus;
            private List<ContentStatus> statuses = List.of(ContentStatus.CURRENT);

            @Override
            public ContentService.ContentFinder withAnyStatus() {
                anyStatus = true;
                return this;
            }

            @Override
            public ContentService.ContentFinder withStatus(List<ContentStatus> statuses) {
                this.statuses = statuses;
                return this;
            }

            @Override
            public ContentService.ContentFinder withType(ContentType... types) {
                filters.add(c -> Arrays.asList(types).contains(typeOf(c)));
                return this;
            }

            @Override
            public ContentService.ContentFinder withId(ContentId id) {
                filters.add(c -> c.getId() == id.asLong());
                return this;
            }

            @Override
            public ContentService.ContentFinder withSpace(com.atlassian.confluence.api.model.content.Space... spaces) {
                filters.add(c -> Site.spaceOf(c) != null && Arrays.stream(spaces).anyMatch(s -> s.getKey().equals(Site.spaceOf(c).getKey())));
                return this;
            }

            @Override
            public ContentService.ContentFinder withTitle(String title) {
                filters.add(c -> title.equals(c.getTitle()));
                return this;
            }

            @Override
            public Optional<Content> fetch() {
                return site.contents.values().stream()
                        .filter(c -> c instanceof Page || c instanceof BlogPost || c instanceof Comment)
                        .filter(c -> anyStatus || statuses.contains(c.isDeleted() ? ContentStatus.TRASHED : ContentStatus.CURRENT))
                        .filter(c -> filters.stream().allMatch(f -> f.test(c)))
                        .filter(SiteContentServices.this::visible)
                        .findFirst().map(c -> toContent(c, expansions));
            }

            @Override
            public Content fetchOrNull() {
                return fetch().orElse(null);
            }
        };
    }

    AttachmentService attachmentService() {
        return expansions -> new AttachmentService.AttachmentFinder() {
            private final List<Predicate<Attachment>> filters = new ArrayList<>();

            @Override
            public AttachmentService.AttachmentFinder withId(ContentId id) {
                filters.add(a -> a.getId() == id.asLong());
                return this;
            }

            @Override
            public AttachmentService.AttachmentFinder withContainerId(ContentId containerId) {
                filters.add(a -> a.getContainer() != null && a.getContainer().getId() == containerId.asLong());
                return this;
            }

            @Override
            public AttachmentService.AttachmentFinder withFilename(String fileName) {
                filters.add(a -> a.getFileName().equals(fileName));
                return this;
            }

            @Override
            public Optional<Content> fetch() {
                return site.currentContents().stream()
                        .filter(c -> c instanceof Attachment).map(c -> (Attachment) c)
                        .filter(a -> filters.stream().allMatch(f -> f.test(a)))
                        .filter(SiteContentServices.this::visible)
                        .findFirst().map(c -> toContent(c, expansions));
            }

            @Override
            public Content fetchOrNull() {
                return fetch().orElse(null);
            }
        };
    }

    SpaceService spaceService() {
        return expansions -> new SpaceService.SpaceFinder() {
            private List<String> keys = List.of();

            @Override
            public SpaceService.SpaceFinder withKeys(String... keys) {
                this.keys = Arrays.asList(keys);
                return this;
            }

            @Override
            public Optional<com.atlassian.confluence.api.model.content.Space> fetch() {
                return keys.stream().map(site.spaces::get).filter(s -> s != null && permissions.canView(AuthenticatedUserThreadLocal.get(), s))
                        .findFirst().map(SiteContentServices::toSpace);
            }

            @Override
            public com.atlassian.confluence.api.model.content.Space fetchOrNull() {
                return fetch().orElse(null);
            }
        };
    }
}
