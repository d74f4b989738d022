// Stands in for the host's confluence.api.service.permissions.OperationService: only the members the plug-in calls.
package com.atlassian.confluence.api.service.permissions;

import com.atlassian.confluence.api.model.permissions.OperationCheckResult;
import com.atlassian.confluence.api.model.permissions.Target;

import java.util.List;

public interface OperationService {
    List<OperationCheckResult> getAvailableOperations(Target target);
}
