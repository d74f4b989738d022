// Stands in for the host's confluence.api.model.permissions.OperationKey: only the members the plug-in calls.
package com.atlassian.confluence.api.model.permissions;

public enum OperationKey {
    READ, UPDATE, CREATE, DELETE
}
