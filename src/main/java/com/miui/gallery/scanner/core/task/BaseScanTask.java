package com.miui.gallery.scanner.core.task;

import android.content.Context;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.scanner.core.ScanContracts;
import com.miui.gallery.scanner.core.task.manager.BaseScanTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task of the scanner's three stages: a raw task (a request) turns into semi tasks (a folder, a set of paths),
 * which turn into eventual tasks (one file each). BaseScanTaskManager runs them; a task that is cancelled stops
 * before its next child. Tasks of the same class and scene are equal, so the manager runs one of them at a time.
 *
 * @param <T> what doRun gives: the child tasks, or an eventual task's ScanResult
 */
public abstract class BaseScanTask<T> {
    public final Context mContext;
    public final ScanTaskConfig mConfig;
    private volatile boolean mCancelled;
    private final List<BaseScanTaskStateListener> mStateListeners = new CopyOnWriteArrayList<>();
    private final List<BaseScanTask<?>> mRegisteredChildren = new CopyOnWriteArrayList<>();

    public BaseScanTask(Context context, ScanTaskConfig config) {
        mContext = context;
        mConfig = config;
    }

    public ScanTaskConfig getConfig() {
        return mConfig;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /** Cancels this task and the children registered with it. */
    public void cancel() {
        mCancelled = true;
        for (BaseScanTask<?> child : mRegisteredChildren) {
            child.cancel();
        }
    }

    public void addStateListener(BaseScanTaskStateListener listener) {
        mStateListeners.add(listener);
    }

    /** A child that this task waits for: cancelled with it, and done before doOnAllChildrenTaskDone. */
    public void registerChild(BaseScanTask<?> child) {
        mRegisteredChildren.add(child);
    }

    public List<BaseScanTask<?>> getRegisteredChildren() {
        return new ArrayList<>(mRegisteredChildren);
    }

    /** Called by the manager before the task runs; false drops the task. */
    public boolean beforeRun(BaseScanTaskManager taskManager) {
        return true;
    }

    /** Checked right before doRun; false skips the task. */
    public boolean checkBeforeRun() {
        return !isCancelled();
    }

    public abstract T doRun(ThreadPool.JobContext jc, List<Throwable> errors);

    /** Called once every child of this task has run. */
    public void doOnAllChildrenTaskDone() {
    }

    @SuppressWarnings("unchecked")
    public void notifyDone() {
        ScanContracts.StatusReason reason = isCancelled() ? ScanContracts.StatusReason.CANCELLED
                : ScanContracts.StatusReason.FINISHED;
        for (BaseScanTaskStateListener listener : mStateListeners) {
            listener.onDone(this, reason);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass()
                && ((BaseScanTask<?>) obj).mConfig.getSceneCode() == mConfig.getSceneCode();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + mConfig.getSceneCode();
    }
}
