// Stands in for the host's confluence.macro.DefaultImagePlaceholder: only the members the plug-in calls.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;

public class DefaultImagePlaceholder implements ImagePlaceholder {
    private final String url;
    private final boolean applyPlaceholderChrome;
    private final ImageDimensions dimensions;

    public DefaultImagePlaceholder(String url, boolean applyPlaceholderChrome, ImageDimensions dimensions) {
        this.url = url;
        this.applyPlaceholderChrome = applyPlaceholderChrome;
        this.dimensions = dimensions;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public boolean applyPlaceholderChrome() {
        return applyPlaceholderChrome;
    }

    public ImageDimensions getDimensions() {
        return dimensions;
    }
}
