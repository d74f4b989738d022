// Stands in for the host's confluence.setup.settings.Settings: only the members the plug-in calls.
package com.atlassian.confluence.setup.settings;

public class Settings {
    private String baseUrl = "http://127.0.0.1:8090";
    /**
     * Fixed here, unlike the host's Settings, where each is set and stored.
     */
    private final long attachmentMaxSize = 100L * 1024 * 1024;
    private final String ignoredAdminTasks = "";
    private final boolean gzippingResponse = false;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public long getAttachmentMaxSize() {
        return attachmentMaxSize;
    }

    public String getIgnoredAdminTasks() {
        return ignoredAdminTasks;
    }

    public boolean isGzippingResponse() {
        return gzippingResponse;
    }
}
