// Stands in for the host's scheduler.JobRunnerResponse: only the members the plug-in calls.
package com.atlassian.scheduler;

public class JobRunnerResponse {
}
