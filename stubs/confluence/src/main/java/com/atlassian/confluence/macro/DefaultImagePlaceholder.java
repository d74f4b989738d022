// Stands in for the host's confluence.macro.DefaultImagePlaceholder: only the members the plug-in calls.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;

public class DefaultImagePlaceholder implements ImagePlaceholder {
    private final String url;

    /**
     * The chrome flag and dimensions are dropped; the host keeps them.
     */
    public DefaultImagePlaceholder(String url, boolean applyPlaceholderChrome, ImageDimensions dimensions) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
