// Stands in for the host's migration.app.AccessScope: only the members the plug-in calls.
package com.atlassian.migration.app;

public enum AccessScope {
    APP_DATA_UGC, APP_DATA_OTHER, PRODUCT_DATA_UGC, PRODUCT_DATA_OTHER, MIGRATION_TRACING_IDENTITY, MIGRATION_TRACING_PRODUCT
}
