package com.miui.gallery.concurrent;

/** The handle of a job submitted to a {@link ThreadPool}. */
public interface Future<T> {
    void cancel();

    boolean isCancelled();

    boolean isDone();

    /** Waits for the job and returns its result (null when it was cancelled before it ran or failed). */
    T get();

    void waitDone();
}
