package com.miui.gallery.pendingtask;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.library.LibraryDownloadTask;
import com.miui.gallery.assistant.process.ExistAnalyticFaceTask;
import com.miui.gallery.assistant.process.ExistAnalyticSceneTask;
import com.miui.gallery.assistant.process.ExistMediaVisionFeaturePendingTask;
import com.miui.gallery.assistant.process.ExistOCRLocalPendingTask;
import com.miui.gallery.assistant.process.ExistVideoSoundTask;
import com.miui.gallery.assistant.process.SearchGuideWordCreateTask;
import com.miui.gallery.pendingtask.base.PendingTask;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the pending tasks: postTask stores a task type's data and schedules a job that waits for
 * the task's conditions; when the job runs (PendingTaskService), execute runs the task on the
 * stored data, and posts it again when the task asks for another run. A type has one pending
 * entry at a time; a later post replaces the earlier data.
 */
public class PendingTaskManager {
    private static final String TAG = "PendingTaskManager";
    private static final String PREFS = "pending_tasks";
    /**
     * A task type's job id is this base plus the type.
     */
    public static final int JOB_ID_BASE = 460000;

    private static volatile PendingTaskManager sInstance;

    private final Map<Integer, PendingTask<?>> mRunning = new ConcurrentHashMap<>();

    private PendingTaskManager() {
    }

    public static PendingTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (PendingTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new PendingTaskManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The task of a type, or null for a type that no task has.
     */
    static PendingTask<?> createTask(int type) {
        switch (type) {
            case 7:
                return new LibraryDownloadTask(type);
            case 11:
                return new ExistAnalyticSceneTask(type);
            case 12:
                return new ExistOCRLocalPendingTask(type);
            case 13:
                return new ExistMediaVisionFeaturePendingTask(type);
            case 16:
                return new ExistVideoSoundTask();
            case 17:
                return new SearchGuideWordCreateTask();
            case 18:
                return new ExistAnalyticFaceTask(type);
            default:
                return null;
        }
    }

    private static Context context() {
        return GalleryApp.sGetAndroidContext();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the data for the task of a type and schedules its run.
     *
     * @param tag who posts it, for the log
     * @return whether the task was scheduled
     */
    @SuppressWarnings("unchecked")
    public <T> boolean postTask(int type, T data, String tag) {
        PendingTask<T> task = (PendingTask<T>) createTask(type);
        if (task == null) {
            DefaultLogger.w(TAG, "no task of type %d (posted by %s)", type, tag);
            return false;
        }
        byte[] bytes;
        try {
            bytes = task.wrapData(data);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "wrap data of type %d failed: %s", type, e);
            return false;
        }
        prefs().edit().putString(String.valueOf(type),
                bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
        JobInfo job = new JobInfo.Builder(JOB_ID_BASE + type,
                new ComponentName(context(), PendingTaskService.class))
                .setRequiredNetworkType(task.getNetworkType())
                .setRequiresCharging(task.requireCharging())
                .setRequiresDeviceIdle(task.requireDeviceIdle())
                .build();
        JobScheduler scheduler = context().getSystemService(JobScheduler.class);
        boolean scheduled = scheduler != null && scheduler.schedule(job) == JobScheduler.RESULT_SUCCESS;
        DefaultLogger.d(TAG, "post task %d by %s, scheduled %s", type, tag, scheduled);
        return scheduled;
    }

    /**
     * Drops the pending run of a type and cancels the run in progress.
     */
    public void cancel(int type, String tag) {
        prefs().edit().remove(String.valueOf(type)).apply();
        JobScheduler scheduler = context().getSystemService(JobScheduler.class);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID_BASE + type);
        }
        PendingTask<?> running = mRunning.get(type);
        if (running != null) {
            running.setCancelled(true);
        }
        DefaultLogger.d(TAG, "cancel task %d by %s", type, tag);
    }

    public boolean hasPendingTask(int type) {
        return prefs().contains(String.valueOf(type));
    }

    /**
     * Runs the pending task of a type on its stored data; a task that asks for another run is
     * posted again with the same data.
     *
     * @return whether the task ran
     */
    @SuppressWarnings("unchecked")
    public <T> boolean execute(int type, PendingTask.Callback callback) {
        String key = String.valueOf(type);
        SharedPreferences prefs = prefs();
        if (!prefs.contains(key)) {
            return false;
        }
        String stored = prefs.getString(key, "");
        prefs.edit().remove(key).apply();
        PendingTask<T> task = (PendingTask<T>) createTask(type);
        if (task == null) {
            return false;
        }
        task.setCallback(callback);
        mRunning.put(type, task);
        try {
            T data = task.parseData(stored.isEmpty() ? null : Base64.decode(stored, Base64.NO_WRAP));
            if (task.process(data)) {
                postTask(type, data, "retry");
            }
        } catch (Exception e) {
            DefaultLogger.e(TAG, "task %d failed: %s", type, e);
        } finally {
            mRunning.remove(type);
        }
        return true;
    }
}
