/*
 * Pairs an attachment with its thumbnail data and turns a macro's size setting into a display
 * width, a scale factor or image dimensions. getImageScale and getDimensions both build on
 * getImageWidth.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.thumbnail.ThumbnailInfo;
import com.solmeno.plugin.confluence.macro.SolmenoMacroBean;
import com.solmeno.plugin.confluence.util.ImageUtils;

public class ConfluenceImage extends Image
{

    private Attachment attachment;
    private ThumbnailInfo thumbnailInfo;

    public ConfluenceImage(Attachment attachment, ThumbnailInfo thumbnailInfo)
    {
        this.attachment = attachment;
        this.thumbnailInfo = thumbnailInfo;
    }
    
    public Attachment getAttachment()
    {
        return attachment;
    }
    
    public ThumbnailInfo getThumbnailInfo()
    {
        return thumbnailInfo;
    }

    /**
     * Returns the constrained width divided by the original width, computed in float; a CUSTOM
     * size of "300" on a 600-pixel image gives 0.5.
     */
    public static float getImageScale(SolmenoMacroBean bean, int imageWidth) {
        float constrainedImageWidth = getImageWidth(bean, imageWidth);
        return constrainedImageWidth / imageWidth;
    }

    /**
     * With no size setting the original width is kept. THUMB, SMALL and MEDIUM ask ImageUtils for
     * dimensions with height 0 and take the width, while CUSTOM parses the macro's "size"
     * parameter and throws NumberFormatException when it is not an integer.
     */
    public static int getImageWidth(SolmenoMacroBean bean, int imageWidth) {
        Size size = bean.getLongSize();
        if (size == null) return imageWidth;
        switch (size) {
            case THUMB:
                return ImageUtils.getImageDimensions(imageWidth, 0, size).width;
            case SMALL:
                return ImageUtils.getImageDimensions(imageWidth, 0, size).width;
            case MEDIUM:
                return ImageUtils.getImageDimensions(imageWidth, 0, size).width;
            case CUSTOM:
                return Integer.parseInt(bean.get("size"));
            default:
                return imageWidth;
        }
    }
    
    /**
     * Returns null when the derived width is 0; otherwise the height is always passed as 0.
     */
    public static ImageDimensions getDimensions(SolmenoMacroBean bean, int width)
    {
        int imageWidth = getImageWidth(bean, width);
        if (imageWidth == 0) {
            return null;
        }
        return new ImageDimensions(imageWidth, 0);
    }

}
