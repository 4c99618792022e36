package com.lanlaza.app.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that ends with a result: sendResult hands the result to each result listener on the main thread, then
 * completes the task.
 */
public class ResultTask<T> extends Task {
    public interface OnResultAvailableListener<T> {
        void onResultAvailable(ResultTask<T> task, Event event, T data);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnResultAvailableListener<T>> mResultListeners = new ArrayList<>();

    public ResultTask<T> onResultAvailable(OnResultAvailableListener<T> listener) {
        mResultListeners.add(listener);
        return this;
    }

    public void sendResult(T result) {
        if (isDone() || isCancelled()) {
            return;
        }
        mHandler.post(() -> {
            for (OnResultAvailableListener<T> listener : mResultListeners) {
                listener.onResultAvailable(this, Event.COMPLETE, result);
            }
        });
        signalEvent(Event.COMPLETE);
    }
}
