// Stands in for the host's scheduler.JobRunnerRequest: only the members the plug-in calls.
package com.atlassian.scheduler;

import com.atlassian.scheduler.config.JobId;

public interface JobRunnerRequest {
    JobId getJobId();
}
