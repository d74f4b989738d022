// Stand-in for the host's scheduler (ScheduledJobManager): registered jobs run in background threads while enabled.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.schedule.ScheduledJobStatus;
import com.atlassian.confluence.schedule.managers.ScheduledJobManager;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.config.JobId;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.support.CronExpression;

/**
 * A job runs every interval (or at each time of its cron expression, in the 7-field form with a
 * year) as long as it is enabled. An id nobody registered reads as disabled.
 */
public class IntervalScheduledJobManager implements ScheduledJobManager {
    private static final Logger log = LoggerFactory.getLogger(IntervalScheduledJobManager.class);

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "scheduled-jobs");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<JobId, Job> jobs = new ConcurrentHashMap<>();

    private static class Job implements ScheduledJobStatus {
        final JobId id;
        final JobRunner runner;
        volatile boolean enabled;
        volatile String cronExpression;

        Job(JobId id, JobRunner runner, boolean enabled) {
            this.id = id;
            this.runner = runner;
            this.enabled = enabled;
        }

        @Override
        public boolean isDisabled() {
            return !enabled;
        }
    }

    /** A job that runs every intervalMillis while enabled. */
    public void register(JobId id, JobRunner runner, long intervalMillis, boolean enabled) {
        Job job = new Job(id, runner, enabled);
        jobs.put(id, job);
        executor.scheduleWithFixedDelay(() -> run(job), intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    /** A job that runs at the times of a cron expression ("sec min hour day month weekday [year]") while enabled. */
    public void registerCron(JobId id, JobRunner runner, String cronExpression, boolean enabled) {
        Job job = new Job(id, runner, enabled);
        job.cronExpression = cronExpression;
        jobs.put(id, job);
        scheduleNext(job);
    }

    private void scheduleNext(Job job) {
        String[] fields = job.cronExpression.trim().split("\\s+");
        // A seventh, year field is cut off here, so it never limits a run, whereas the host's
        // scheduler reads cron expressions with a year.
        String sixFields = String.join(" ", java.util.Arrays.copyOf(fields, 6));
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime next = CronExpression.parse(sixFields).next(now);
        if (next != null) {
            executor.schedule(() -> {
                if (jobs.get(job.id) == job) {
                    run(job);
                    scheduleNext(job);
                }
            }, now.until(next, ChronoUnit.MILLIS), TimeUnit.MILLISECONDS);
        }
    }

    private void run(Job job) {
        if (!job.enabled) {
            return;
        }
        try {
            // The request is empty here; the host's scheduler hands the job its id, start time and
            // configuration.
            job.runner.runJob(new JobRunnerRequest() { });
        } catch (Throwable t) {
            log.error("Job {} failed", job.id, t);
        }
    }

    @Override
    public void enable(JobId jobId) {
        Job job = jobs.get(jobId);
        if (job != null) {
            job.enabled = true;
        }
    }

    @Override
    public void disable(JobId jobId) {
        Job job = jobs.get(jobId);
        if (job != null) {
            job.enabled = false;
        }
    }

    @Override
    public ScheduledJobStatus getScheduledJob(JobId jobId) {
        Job job = jobs.get(jobId);
        return job != null ? job : () -> true;
    }

    @Override
    public String getCronExpression(JobId jobId) {
        Job job = jobs.get(jobId);
        return job == null ? null : job.cronExpression;
    }

    /** Takes effect from the next run on; a job registered with an interval keeps its interval. */
    @Override
    public void updateCronJobSchedule(JobId jobId, String cronExpression) {
        Job job = jobs.get(jobId);
        if (job != null && job.cronExpression != null) {
            Job replacement = new Job(jobId, job.runner, job.enabled);
            replacement.cronExpression = cronExpression;
            jobs.put(jobId, replacement);
            scheduleNext(replacement);
        }
    }

    /** Stops the background threads. */
    public void shutdown() {
        executor.shutdownNow();
    }
}
