// Stands in for the host's confluence.api.model.permissions.OperationCheckResult: only the members the plug-in calls.
package com.atlassian.confluence.api.model.permissions;

public class OperationCheckResult {
    private final OperationKey operationKey;

    public OperationCheckResult(OperationKey operationKey) {
        this.operationKey = operationKey;
    }

    public OperationKey getOperationKey() {
        return operationKey;
    }
}
