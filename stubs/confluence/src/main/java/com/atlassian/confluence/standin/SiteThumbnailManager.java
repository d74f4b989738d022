// Stand-in for the host's ThumbnailManager: scaled-down PNG copies of image attachments.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.thumbnail.CannotGenerateThumbnailException;
import com.atlassian.confluence.pages.thumbnail.ThumbnailInfo;
import com.atlassian.confluence.pages.thumbnail.ThumbnailManager;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** A thumbnail fits in SIZE x SIZE pixels and is made anew on each call. */
public class SiteThumbnailManager implements ThumbnailManager {
    public static final int SIZE = 200;

    private final SiteAttachmentManager attachments;

    SiteThumbnailManager(Site site) {
        this.attachments = new SiteAttachmentManager(site);
    }

    private BufferedImage thumbnail(Attachment attachment) throws IOException {
        InputStream in = attachments.getAttachmentData(attachment);
        BufferedImage image = in == null ? null : ImageIO.read(in);
        if (image == null) {
            throw new IOException("Not an image: " + attachment.getFileName());
        }
        double scale = Math.min(1.0, (double) SIZE / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumbnail.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return thumbnail;
    }

    /**
     * The body is empty here, unlike Confluence, where this call makes and stores the thumbnail
     * when it does not yet exist.
     */
    @Override
    public void getThumbnail(Attachment attachment) {
    }

    @Override
    public InputStream getThumbnailData(Attachment attachment) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumbnail(attachment), "png", out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The thumbnail's size, and where the host serves it: /download/thumbnails/{container id}/{file name}. */
    @Override
    public ThumbnailInfo getThumbnailInfo(Attachment attachment) throws CannotGenerateThumbnailException {
        try {
            BufferedImage thumbnail = thumbnail(attachment);
            return new ThumbnailInfo(thumbnail.getWidth(), thumbnail.getHeight(),
                    attachment.getDownloadPathWithoutVersion().replace("/download/attachments/", "/download/thumbnails/"));
        } catch (IOException e) {
            throw new CannotGenerateThumbnailException(e.getMessage());
        }
    }
}
