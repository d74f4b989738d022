// Stands in for the host's confluence.schedule.ScheduledJobStatus: only the members the plug-in calls.
package com.atlassian.confluence.schedule;

public interface ScheduledJobStatus {
    boolean isDisabled();
}
