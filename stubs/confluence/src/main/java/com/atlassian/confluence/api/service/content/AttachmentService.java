// Stands in for the host's confluence.api.service.content.AttachmentService: only the members the plug-in calls.
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.id.ContentId;

import java.util.Optional;

public interface AttachmentService {
    AttachmentFinder find(Expansion... expansions);

    interface AttachmentFinder {
        AttachmentFinder withId(ContentId id);

        AttachmentFinder withContainerId(ContentId containerId);

        AttachmentFinder withFilename(String fileName);

        Optional<Content> fetch();

        Content fetchOrNull();
    }
}
