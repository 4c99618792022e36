package com.miui.gallery.concurrent;

/** The handle of a job submitted to a {@link ThreadPool}. */
public interface Future<T> {
    void cancel();

    /** Cancels the job (the flags of the older callers ask for nothing more). */
    default void cancel(int flags) {
        cancel();
    }

    boolean isCancelled();

    boolean isDone();

    /** Waits for the job and returns its result (null when it was cancelled before it ran or failed). */
    T get();

    void waitDone();
}
