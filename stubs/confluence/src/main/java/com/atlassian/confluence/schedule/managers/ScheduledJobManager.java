// Stands in for the host's confluence.schedule.managers.ScheduledJobManager: only the members the plug-in calls.
package com.atlassian.confluence.schedule.managers;

import com.atlassian.confluence.schedule.ScheduledJobStatus;
import com.atlassian.scheduler.config.JobId;

public interface ScheduledJobManager {
    void enable(JobId jobId);

    void disable(JobId jobId);

    ScheduledJobStatus getScheduledJob(JobId jobId);

    String getCronExpression(JobId jobId);

    void updateCronJobSchedule(JobId jobId, String cronExpression);
}
