// Stands in for the host's migration.app.gateway.MigrationDetailsV1: only the members the plug-in calls.
package com.atlassian.migration.app.gateway;

public class MigrationDetailsV1 {
}
