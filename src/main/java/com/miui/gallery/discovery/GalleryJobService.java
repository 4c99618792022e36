/*
 * Registers the gallery's background jobs with the system JobScheduler and runs them when the
 * scheduler starts this service. createJobs builds a fresh table keyed by fixed ids on each call.
 * scheduleJobs compares each job's wanted JobInfo with the one pending under its id, then
 * schedules, reschedules or cancels it. onStartJob looks the started id up in another fresh table,
 * runs that job on the misc pool and calls jobFinished itself. Because each path builds its own
 * instances, no job state is carried from scheduling to running.
 */
package com.miui.gallery.discovery;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The gallery's system-scheduled jobs (location collection, recent-media cleanup, server-controlled
 * lists): {@link #scheduleJobs} hands each job's JobInfo to the JobScheduler (a job that is already
 * scheduled the same way stays as it is), and the scheduler starts this service, which runs the job
 * on the misc pool and reports it finished.
 */
public class GalleryJobService extends JobService {
    private static final String TAG = "GalleryJobService";

    /**
     * These ids key both the table and the scheduler; scheduleJobs only looks at ids in the table,
     * so a job pending under an id no longer listed is not cancelled there.
     */
    public static final int JOB_ID_COLLECT_LOCATION = 10001;
    public static final int JOB_ID_RECENT_MEDIA_CLEANUP = 10002;
    public static final int JOB_ID_SERVER_CONTROLLER = 10003;
    public static final int JOB_ID_SPACE_SLIMMER = 10004;
    public static final int JOB_ID_SLIM_NOTIFICATION = 10005;

    static Map<Integer, AbstractJob> createJobs() {
        // A LinkedHashMap keeps insertion order, so jobs are scheduled in the order listed.
        Map<Integer, AbstractJob> jobs = new LinkedHashMap<>();
        jobs.put(JOB_ID_COLLECT_LOCATION, new CollectLocationJob());
        jobs.put(JOB_ID_RECENT_MEDIA_CLEANUP, new RecentMediaCleanupJob());
        jobs.put(JOB_ID_SERVER_CONTROLLER, new ServerControllerJob());
        jobs.put(JOB_ID_SPACE_SLIMMER, new com.miui.gallery.discovery.slim.SpaceSlimmerJob());
        jobs.put(JOB_ID_SLIM_NOTIFICATION, new com.miui.gallery.discovery.slim.SlimNotificationJob());
        for (Map.Entry<Integer, AbstractJob> job : jobs.entrySet()) {
            // Sets each job's id from its key, so the getJobId that scheduleJobs uses matches the
            // table.
            job.getValue().setJobId(job.getKey());
        }
        return jobs;
    }

    /** Schedules every job whose JobInfo differs from what the scheduler holds; a job without one is cancelled. */
    public static void scheduleJobs(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            return;
        }
        ComponentName service = new ComponentName(context, GalleryJobService.class);
        for (AbstractJob job : createJobs().values()) {
            JobInfo info = job.getJobInfo(context, service);
            // Null when nothing is pending under this id.
            JobInfo pending = scheduler.getPendingJob(job.getJobId());
            if (info == null) {
                if (pending != null) {
                    scheduler.cancel(job.getJobId());
                }
            } else if (pending == null || !job.equals(pending, info)) {
                // schedule replaces any pending job with the same id; its result is only logged.
                int result = scheduler.schedule(info);
                DefaultLogger.d(TAG, "schedule job %d: %d", job.getJobId(), result);
            }
        }
    }

    public static void cancelJob(Context context, int jobId) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler != null) {
            scheduler.cancel(jobId);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // A fresh table is built for each start, so this instance is not the one that produced the
        // JobInfo.
        AbstractJob job = createJobs().get(params.getJobId());
        if (job == null) {
            DefaultLogger.w(TAG, "unknown job %d", params.getJobId());
            // False tells the scheduler that no work is in flight, so no jobFinished is expected.
            return false;
        }
        ThreadManager.getMiscPool().submit(jobContext -> {
            // A RuntimeException is logged here so that the jobFinished below still runs.
            try {
                job.execJob();
            } catch (RuntimeException e) {
                DefaultLogger.e(TAG, "job %d failed: %s", params.getJobId(), e);
            }
            // False asks the scheduler not to reschedule this run.
            jobFinished(params, false);
            return null;
        });
        // True keeps the job active until jobFinished is called from the pool thread.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False: a job the system stops is not rescheduled, and the task already submitted is not
        // interrupted here.
        return false;
    }
}
