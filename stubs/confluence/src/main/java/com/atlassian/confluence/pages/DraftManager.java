// Stands in for the host's confluence.pages.DraftManager: only the members the plug-in calls.
package com.atlassian.confluence.pages;

public interface DraftManager {
    Draft getDraft(long id);

    Draft findDraft(Long pageId, String owner, String type, String spaceKey);
}
