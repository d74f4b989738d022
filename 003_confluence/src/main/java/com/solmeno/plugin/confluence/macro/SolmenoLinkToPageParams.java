/*
 * Immutable carrier of a page id, page name and preview image URL, all fixed at construction and
 * exposed only through getters.
 */
package com.solmeno.plugin.confluence.macro;

public class SolmenoLinkToPageParams {
    private final long pageId;
    private final String pageName;
    private final String previewImageUrl;

    /**
     * Values are kept as given; null names or URLs are not rejected.
     */
    public SolmenoLinkToPageParams(long pageId, String pageName, String previewImageUrl) {
        this.pageId = pageId;
        this.pageName = pageName;
        this.previewImageUrl = previewImageUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public long getPageId() { return pageId; }

    public String getPageName() { return pageName; }
}
