// Stands in for the host's confluence.pages.AttachmentManager: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface AttachmentManager {
    Attachment getAttachment(ContentEntityObject content, String fileName);

    Attachment getAttachment(ContentEntityObject content, String fileName, int version);

    Attachment getAttachment(long id);

    InputStream getAttachmentData(Attachment attachment);

    List<Attachment> getAllVersions(Attachment attachment);

    List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content);

    void saveAttachments(List<SavableAttachment> attachments) throws IOException;

    void removeAttachmentWithoutNotifications(Attachment attachment);
}
