package com.peltalor.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Factory for creating named running threads, typically repeating as executed through scheduleRepeating method.
 */
public class NamedThreadFactory implements ThreadFactory
{
    /** Instance creation count. */
    private int threadCount = 0;

    /** Thread name prefix. */
    private final String namePrefix;

    /**
     * Constructor specifying thread name.
     * 
     * @param namePrefix Name of thread to create (typically same as job name).
     */
    public NamedThreadFactory(String namePrefix)
    {
        this.namePrefix = namePrefix;
    }

    /** {@inheritDoc} */
    public Thread newThread(Runnable runnableJob)
    {
        // Each thread gets the prefix plus a count, e.g. "job-0", "job-1"; the counter is not
        // synchronized.
        Thread job = new Thread(runnableJob, namePrefix + "-" + (threadCount++));
        // Daemon threads do not keep the JVM running.
        job.setDaemon(true);
        return job;
    }

    /**
     * Schedules runnable job for periodical execution.
     * 
     * @param runnableJob
     *            Job to schedule for repeated execution.
     * @param jobName
     *            Name of job, used for thread label.
     * @param initialDelay
     *            Amount of time before first execution.
     * @param repeateTime
     *            Interval between repeated executions.
     * 
     * @return ScheduledExecutorService instance.
     */
    public static ScheduledExecutorService scheduleRepeating(Runnable runnableJob, String jobName, long initialDelay, long repeateTime)
    {
        // One thread per schedule, so a slow run delays the next instead of overlapping; the
        // caller must shut the returned executor down.
        ScheduledExecutorService scheduledExecutorService = 
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(jobName));
        scheduledExecutorService.scheduleAtFixedRate(runnableJob, initialDelay, repeateTime, TimeUnit.MILLISECONDS);
        return scheduledExecutorService;
    }
}
