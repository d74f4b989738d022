// Stands in for the host's confluence.pages.SavableAttachment: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import java.io.InputStream;

public class SavableAttachment {
    private final Attachment attachment;
    private final Attachment previousVersion;
    private final InputStream data;

    public SavableAttachment(Attachment attachment, Attachment previousVersion, InputStream data) {
        this.attachment = attachment;
        this.previousVersion = previousVersion;
        this.data = data;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public Attachment getPreviousVersion() {
        return previousVersion;
    }

    public InputStream getData() {
        return data;
    }
}
