package com.miui.gallery.scanner.core.task.manager;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.scanner.core.task.BaseScanTask;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;
import com.miui.gallery.scanner.core.task.raw.RawScanTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Runs the scanner's tasks through their stages on the calling thread: a raw task gives semi tasks (returned or
 * handed to its consumer as they are made), each semi task gives file tasks, each file task a ScanResult. A raw
 * task equal to one that runs already is dropped. cancelAll cancels every task that runs, from any thread; a
 * cancelled task stops before its next child.
 */
public class BaseScanTaskManager {
    private static final String TAG = "BaseScanTaskManager";
    private final Set<BaseScanTask<?>> mRunningTasks = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Runs the task and answers the results of the files it scanned; failures go into errors. */
    public List<ScanResult> execute(RawScanTask task, List<Throwable> errors) {
        List<ScanResult> results = new ArrayList<>();
        if (!task.beforeRun(this)) {
            return results;
        }
        synchronized (mRunningTasks) {
            for (BaseScanTask<?> running : mRunningTasks) {
                if (running.equals(task) && !running.isCancelled()) {
                    DefaultLogger.d(TAG, "%s runs already, dropped", task);
                    return results;
                }
            }
            mRunningTasks.add(task);
        }
        try {
            task.setConsumer(semi -> runSemi(task, semi, errors, results));
            List<SemiScanTask> children = task.checkBeforeRun() ? task.doRun(jobContextOf(task), errors)
                    : Collections.emptyList();
            for (SemiScanTask child : children) {
                if (task.isCancelled()) {
                    break;
                }
                runSemi(task, child, errors, results);
            }
            task.doOnAllChildrenTaskDone();
        } catch (RuntimeException e) {
            errors.add(e);
        } finally {
            synchronized (mRunningTasks) {
                mRunningTasks.remove(task);
            }
            task.notifyDone();
        }
        return results;
    }

    public void cancelAll() {
        synchronized (mRunningTasks) {
            for (BaseScanTask<?> task : mRunningTasks) {
                DefaultLogger.d(TAG, "cancel %s", task);
                task.cancel();
            }
        }
    }

    private void runSemi(RawScanTask parent, SemiScanTask task, List<Throwable> errors, List<ScanResult> results) {
        if (parent.isCancelled() || !task.beforeRun(this) || !task.checkBeforeRun()) {
            task.notifyDone();
            return;
        }
        synchronized (mRunningTasks) {
            mRunningTasks.add(task);
        }
        try {
            for (EventualScanTask fileTask : task.doRun(jobContextOf(task), errors)) {
                if (task.isCancelled() || parent.isCancelled()) {
                    break;
                }
                if (!fileTask.checkBeforeRun()) {
                    fileTask.notifyDone();
                    continue;
                }
                ScanResult result = fileTask.doRun(jobContextOf(fileTask), errors);
                if (result != null) {
                    results.add(result);
                }
                fileTask.notifyDone();
            }
            task.doOnAllChildrenTaskDone();
        } catch (RuntimeException e) {
            errors.add(e);
        } finally {
            synchronized (mRunningTasks) {
                mRunningTasks.remove(task);
            }
            task.notifyDone();
        }
    }

    private static ThreadPool.JobContext jobContextOf(BaseScanTask<?> task) {
        return new ThreadPool.JobContext() {
            @Override
            public boolean isCancelled() {
                return task.isCancelled();
            }

            @Override
            public void setCancelListener(ThreadPool.CancelListener listener) {
            }
        };
    }
}
