// Stands in for the host's confluence.macro.ImagePlaceholder: only the members the plug-in calls.
package com.atlassian.confluence.macro;

public interface ImagePlaceholder {
    String getUrl();
}
