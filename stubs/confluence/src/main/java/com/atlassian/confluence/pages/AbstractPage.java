// Stands in for the host's confluence.pages.AbstractPage: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.SpaceContentEntityObject;

public abstract class AbstractPage extends SpaceContentEntityObject {
    public Attachment getAttachmentNamed(String fileName) {
        return getAttachments().stream().filter(a -> a.getFileName().equals(fileName)).findFirst().orElse(null);
    }
}
