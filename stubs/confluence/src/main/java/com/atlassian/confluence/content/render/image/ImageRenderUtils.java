// Stands in for the host's confluence.content.render.image.ImageRenderUtils: only the members the plug-in calls.
package com.atlassian.confluence.content.render.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class ImageRenderUtils {
    private ImageRenderUtils() {
    }

    public static ImageDimensions dimensionsForImage(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("Not a readable image");
        }
        return new ImageDimensions(image.getWidth(), image.getHeight());
    }
}
