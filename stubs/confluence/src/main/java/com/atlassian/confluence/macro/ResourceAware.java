// Stands in for the host's confluence.macro.ResourceAware: only the members the plug-in calls.
package com.atlassian.confluence.macro;

public interface ResourceAware {
    String getResourcePath();

    void setResourcePath(String resourcePath);
}
