// Stands in for the host's confluence.api.service.content.SpaceService: only the members the plug-in calls.
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Space;

import java.util.Optional;

public interface SpaceService {
    SpaceFinder find(Expansion... expansions);

    interface SpaceFinder {
        SpaceFinder withKeys(String... keys);

        Optional<Space> fetch();

        Space fetchOrNull();
    }
}
