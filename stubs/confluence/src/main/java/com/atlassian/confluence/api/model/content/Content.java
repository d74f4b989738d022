// Stands in for the host's confluence.api.model.content.Content: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.link.Link;
import com.atlassian.confluence.api.model.link.LinkType;

import java.util.Map;

/** The REST-model view of a piece of content; the host's content services build it with the setters. */
public class Content implements Container {
    private ContentId id;
    private ContentType type;
    private ContentStatus status;
    private String title;
    private Space space;
    private Version version;
    private History history;
    private Container container;
    private Map<String, Object> metadata;
    private Map<ContentRepresentation, ContentBody> body;
    private Map<LinkType, Link> links;

    public ContentId getId() {
        return id;
    }

    /**
     * This stub exposes public setters, while Confluence's own Content has none: it is immutable
     * and is made through Content.builder().
     */
    public void setId(ContentId id) {
        this.id = id;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public ContentStatus getStatus() {
        return status;
    }

    public void setStatus(ContentStatus status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public History getHistory() {
        return history;
    }

    public void setHistory(History history) {
        this.history = history;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public Map<ContentRepresentation, ContentBody> getBody() {
        return body;
    }

    public void setBody(Map<ContentRepresentation, ContentBody> body) {
        this.body = body;
    }

    public Map<LinkType, Link> getLinks() {
        return links;
    }

    public void setLinks(Map<LinkType, Link> links) {
        this.links = links;
    }
}
