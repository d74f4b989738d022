// Stands in for the host's scheduler.JobRunner: only the members the plug-in calls.
package com.atlassian.scheduler;

public interface JobRunner {
    JobRunnerResponse runJob(JobRunnerRequest request);
}
