// Stands in for the host's confluence.core.DefaultSaveContext: only the members the plug-in calls.
package com.atlassian.confluence.core;

public class DefaultSaveContext implements SaveContext {
    public static final DefaultSaveContext DEFAULT = new DefaultSaveContext();
    /**
     * Carries no settings here, so it acts just like DEFAULT.
     */
    public static final DefaultSaveContext BULK_OPERATION = new DefaultSaveContext();
}
