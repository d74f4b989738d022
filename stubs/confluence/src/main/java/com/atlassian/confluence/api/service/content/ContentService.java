// Stands in for the host's confluence.api.service.content.ContentService: only the members the plug-in calls.
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.content.id.ContentId;

import java.util.List;
import java.util.Optional;

public interface ContentService {
    ContentFinder find(Expansion... expansions);

    interface ContentFinder {
        ContentFinder withAnyStatus();

        ContentFinder withStatus(List<ContentStatus> statuses);

        ContentFinder withType(ContentType... types);

        ContentFinder withId(ContentId id);

        ContentFinder withSpace(Space... spaces);

        ContentFinder withTitle(String title);

        Optional<Content> fetch();

        Content fetchOrNull();
    }
}
