// Stands in for the host's confluence.pages.thumbnail.ThumbnailInfo: only the members the plug-in calls.
package com.atlassian.confluence.pages.thumbnail;

public class ThumbnailInfo {
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final String thumbnailUrlPath;

    public ThumbnailInfo(int thumbnailWidth, int thumbnailHeight, String thumbnailUrlPath) {
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.thumbnailUrlPath = thumbnailUrlPath;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public String getThumbnailUrlPath() {
        return thumbnailUrlPath;
    }
}
