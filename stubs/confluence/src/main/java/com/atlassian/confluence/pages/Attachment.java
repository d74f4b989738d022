// Stands in for the host's confluence.pages.Attachment: only the members the plug-in calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.spaces.Space;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** A file on a piece of content; all versions share the id and differ by version number. Its size and minor-edit flag are not kept: nothing reads them. */
public class Attachment extends ContentEntityObject {
    private final String fileName;
    private String mediaType;
    private ContentEntityObject container;

    public Attachment(String fileName, String mediaType, long fileSize, String versionComment) {
        this.fileName = fileName;
        this.mediaType = mediaType;
        setVersionComment(versionComment);
    }

    @Override
    public String getType() {
        return "attachment";
    }

    @Override
    public ContentTypeEnum getTypeEnum() {
        return ContentTypeEnum.ATTACHMENT;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String getTitle() {
        return fileName;
    }

    public String getFileExtension() {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setFileSize(long fileSize) {
    }

    public void setMinorEdit(boolean minorEdit) {
    }

    public ContentEntityObject getContainer() {
        return container;
    }

    public void setContainer(ContentEntityObject container) {
        this.container = container;
    }

    public Space getSpace() {
        ContentEntityObject owner = container instanceof Comment ? ((Comment) container).getContainer() : container;
        return owner instanceof SpaceContentEntityObject ? ((SpaceContentEntityObject) owner).getSpace() : null;
    }

    public String getSpaceKey() {
        Space space = getSpace();
        return space == null ? null : space.getKey();
    }

    /** Served by the host at this path (without context path); the query always has at least one parameter. */
    public String getDownloadPathWithoutVersion() {
        return "/download/attachments/" + container.getId() + "/"
                + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20") + "?api=v2";
    }

    public String getDownloadPath() {
        return getDownloadPathWithoutVersion().replace("?api=v2", "?version=" + getVersion() + "&api=v2");
    }

    public String getAttachmentsUrlPath() {
        return "/pages/viewpageattachments.action?pageId=" + container.getId();
    }

    @Override
    public String getUrlPath() {
        return getDownloadPath();
    }
}
