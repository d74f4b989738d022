// Stands in for the host's scheduler.JobRunnerRequest: only the members the plug-in calls.
package com.atlassian.scheduler;

public interface JobRunnerRequest {
}
