/*
 * Copies one ConfluenceImage into XML elements: the attachment's id, container id, file name,
 * media type and download path, plus its thumbnail's path, width and height.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.thumbnail.ThumbnailInfo;
import com.solmeno.plugin.confluence.diagram.ConfluenceImage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * An image attached to a page, with where to download it and its thumbnail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ImageElement {
    @XmlElement private long id;
    @XmlElement private long ceoid;
    @XmlElement private String name;
    @XmlElement private String contentType;
    @XmlElement private String downloadPath;
    @XmlElement private String thumbnailPath;
    @XmlElement private int thumbnailWidth;
    @XmlElement private int thumbnailHeight;

    /**
     * For JAXB; ids and sizes stay 0 and strings null.
     */
    public ImageElement() {
    }

    /**
     * getThumbnailInfo() is used without a null check, so the image must carry thumbnail info or
     * construction throws NullPointerException. The attachment and its container must also be
     * non-null.
     */
    public ImageElement(ConfluenceImage confluenceImage) {
        Attachment attachment = confluenceImage.getAttachment();
        this.id = attachment.getId();
        this.ceoid = attachment.getContainer().getId();
        this.name = attachment.getFileName();
        this.contentType = attachment.getMediaType();
        this.downloadPath = attachment.getDownloadPath();
        ThumbnailInfo thumbnailInfo = confluenceImage.getThumbnailInfo();
        this.thumbnailPath = thumbnailInfo.getThumbnailUrlPath();
        this.thumbnailWidth = thumbnailInfo.getThumbnailWidth();
        this.thumbnailHeight = thumbnailInfo.getThumbnailHeight();
    }
}
