package com.miui.gallery.pendingtask;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The job that PendingTaskManager schedules for a task type: it runs the task off the main thread
 * and tells the task when the system stops the job.
 */
public class PendingTaskService extends JobService {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Map<Integer, Boolean> mStopped = new ConcurrentHashMap<>();

    @Override
    public boolean onStartJob(JobParameters params) {
        int jobId = params.getJobId();
        mStopped.put(jobId, false);
        EXECUTOR.execute(() -> {
            PendingTaskManager.getInstance().execute(jobId - PendingTaskManager.JOB_ID_BASE,
                    () -> Boolean.TRUE.equals(mStopped.get(jobId)));
            mStopped.remove(jobId);
            jobFinished(params, false);
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        mStopped.put(params.getJobId(), true);
        return false;
    }
}
