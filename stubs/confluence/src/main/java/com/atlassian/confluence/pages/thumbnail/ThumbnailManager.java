// Stands in for the host's confluence.pages.thumbnail.ThumbnailManager: only the members the plug-in calls.
package com.atlassian.confluence.pages.thumbnail;

import com.atlassian.confluence.pages.Attachment;

import java.io.InputStream;

public interface ThumbnailManager {
    void getThumbnail(Attachment attachment);

    InputStream getThumbnailData(Attachment attachment);

    ThumbnailInfo getThumbnailInfo(Attachment attachment) throws CannotGenerateThumbnailException;
}
