// Stands in for the host's confluence.core.ContextPathHolder: only the members the plug-in calls.
package com.atlassian.confluence.core;

public interface ContextPathHolder {
    String getContextPath();
}
