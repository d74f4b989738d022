// Stands in for the host's migration.app.gateway.AppCloudMigrationGateway: only the members the plug-in calls.
package com.atlassian.migration.app.gateway;

import java.io.OutputStream;

public interface AppCloudMigrationGateway {
    OutputStream createAppData(String transferId, String label);
}
