// Stands in for the host's confluence.api.model.content.id.ContentId: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content.id;

import com.atlassian.confluence.api.service.exceptions.BadRequestException;

public final class ContentId {
    private final long id;

    private ContentId(long id) {
        this.id = id;
    }

    public static ContentId of(long id) {
        return new ContentId(id);
    }

    public static ContentId valueOf(String id) {
        try {
            return new ContentId(Long.parseLong(id));
        } catch (NumberFormatException e) {
            throw new BadRequestException("Invalid content id: " + id);
        }
    }

    public long asLong() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentId && ((ContentId) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
