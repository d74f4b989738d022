// Stands in for the host's confluence.core.SaveContext: only the members the plug-in calls.
package com.atlassian.confluence.core;

public interface SaveContext {
}
