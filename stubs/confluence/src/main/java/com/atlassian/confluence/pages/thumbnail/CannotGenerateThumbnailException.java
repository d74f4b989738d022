// Stands in for the host's confluence.pages.thumbnail.CannotGenerateThumbnailException: only the members the plug-in calls.
package com.atlassian.confluence.pages.thumbnail;

public class CannotGenerateThumbnailException extends Exception {
    public CannotGenerateThumbnailException(String message) {
        super(message);
    }
}
