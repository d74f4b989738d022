/*
 * Holds converted gon together with the attachment id and version read at construction. getVersion
 * exposes the version the content belongs to. The class is Serializable so the entry can be stored
 * by a cache.
 */
package com.solmeno.plugin.confluence.cache;

import com.atlassian.confluence.pages.Attachment;

import java.io.Serializable;

/**
 * A diagram converted to gon, cached under its attachment id together with the attachment version
 * it was converted from.
 */
public class GonCacheEntry implements Serializable {

    /**
     * A fixed serial version; changing the fields without changing it can break reading entries
     * serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Read only by toString.
     */
    private final long attachmentId;
    private final int version;
    private final String content;

    public GonCacheEntry(Attachment attachment, String content) {
        this.attachmentId = attachment.getId();
        this.version = attachment.getVersion();
        this.content = content;
    }

    public int getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Leaves out the content so log lines stay short.
        return "GonCacheEntry{attachmentId=" + attachmentId + ", version=" + version + "}";
    }
}
