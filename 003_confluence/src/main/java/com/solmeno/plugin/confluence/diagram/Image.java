/*
 * Holds an image's MIME content type and gathers the constants that diagram image code shares:
 * MIME type strings, size labels with a matching Size enum, pixel limits and numeric type codes.
 * The two static helpers turn a short file extension into a MIME type and test a MIME type against
 * the accepted list.
 */
package com.solmeno.plugin.confluence.diagram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Image implements Serializable {
    public static final String DESC = "SOLMENO DIAGRAM IMAGE";

    public static final String JPEG_MIME_TYPE = "image/jpeg";
    public static final String PJPEG_MIME_TYPE = "image/pjpeg";
    public static final String PNG_MIME_TYPE = "image/png";
    public static final String GIF_MIME_TYPE = "image/gif";

    public static final String SVG_MIME_TYPE = "image/svg+xml";

    public static final String IMAGE_SIZE_THUMB = "THUMB";
    public static final String IMAGE_SIZE_SMALL = "SMALL";
    public static final String IMAGE_SIZE_MEDIUM = "MEDIUM";
    public static final String IMAGE_SIZE_LARGE = "LARGE";
    public static final String IMAGE_SIZE_GALLERY = "GALLERY";
    public static final String IMAGE_SIZE_PREVIEW = "PREVIEW";

    public static final int THUMBNAIL_MAX_DIM = 150;
    public static final int THUMBNAIL_MAX_DIM_ONLINE = 40;
    public static final int IMAGE_MAX_DIM_GALLERY = 218;

    public static final int IMAGE_MAX_DIMENSION = 9999;
    public static final int IMAGE_MAX_DIM_PREVIEW = 2880;

    public static final int IMAGE_TYPE_SVG = 100;
    public static final int IMAGE_TYPE_PNG = 102;

    /**
     * The static block below fills this once with the JPEG, PJPEG, PNG and GIF types, and
     * isValidContentType reads it, so SVG_MIME_TYPE is not accepted there.
     */
    public static final List<String> VALID_SOLMENO_IMAGE_TYPES = new ArrayList<String>(1);
    static {
        VALID_SOLMENO_IMAGE_TYPES.add(JPEG_MIME_TYPE);
        VALID_SOLMENO_IMAGE_TYPES.add(PJPEG_MIME_TYPE);
        VALID_SOLMENO_IMAGE_TYPES.add(PNG_MIME_TYPE);
        VALID_SOLMENO_IMAGE_TYPES.add(GIF_MIME_TYPE);
    }

    public enum Size {
        THUMB, SMALL, MEDIUM, LARGE, GALLERY, THUMB_ONLINE, CUSTOM
    }

    private String contentType;     // mime type of image

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public static boolean isValidContentType(String type) {
        return VALID_SOLMENO_IMAGE_TYPES.contains(type);
    }

    /**
     * Matches "png", "jpg" or "svg" exactly and case-sensitively, because the literal is the
     * receiver of equals; anything else, including "jpeg", "PNG" or null, returns null.
     */
    public static String getMimeType(String imageType) {
        if ("png".equals(imageType)) {
            return PNG_MIME_TYPE;
        } else if ("jpg".equals(imageType)) {
            return JPEG_MIME_TYPE;
        } else if ("svg".equals(imageType)) {
            return SVG_MIME_TYPE;
        }
        return null;
    }
}
