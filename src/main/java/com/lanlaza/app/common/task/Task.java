/*
 * Carries one outcome of background work to listeners on the main thread: the first call of
 * signalEvent or sendFailure marks the task done and posts a loop over the matching listener list,
 * and later calls are dropped. The two volatile flags are the state shared between the working
 * thread and the main thread; cancel only blocks outcomes not yet sent.
 */
package com.lanlaza.app.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of background work of the editor SDK. Whoever runs the work signals its end with
 * signalEvent(Event.COMPLETE) or sendFailure(error); the listeners are called on the main thread, each
 * once. A task that was cancelled reports nothing more.
 */
public class Task {
    public enum Event {
        COMPLETE, FAIL, CANCEL
    }

    public interface TaskError {
        String getMessage();
    }

    public interface OnTaskEventListener {
        void onTaskEvent(Task task, Event event);
    }

    public interface OnFailListener {
        void onFail(Task task, Event event, TaskError error);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnTaskEventListener> mCompleteListeners = new ArrayList<>();
    private final List<OnFailListener> mFailListeners = new ArrayList<>();
    private volatile boolean mDone;
    private volatile boolean mCancelled;

    public Task onComplete(OnTaskEventListener listener) {
        mCompleteListeners.add(listener);
        return this;
    }

    public Task onFailure(OnFailListener listener) {
        mFailListeners.add(listener);
        return this;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isDone() {
        return mDone;
    }

    public void cancel() {
        mCancelled = true;
    }

    /**
     * Any event value, FAIL and CANCEL included, goes to the complete listeners; fail listeners
     * hear only from sendFailure.
     */
    public void signalEvent(Event event) {
        if (mDone || mCancelled) {
            return;
        }
        mDone = true;
        // The list is read when the posted loop runs, so a listener added on the main thread right
        // after this call is still called.
        mHandler.post(() -> {
            for (OnTaskEventListener listener : mCompleteListeners) {
                listener.onTaskEvent(this, event);
            }
        });
    }

    public void sendFailure(TaskError error) {
        if (mDone || mCancelled) {
            return;
        }
        mDone = true;
        mHandler.post(() -> {
            for (OnFailListener listener : mFailListeners) {
                listener.onFail(this, Event.FAIL, error);
            }
        });
    }
}
