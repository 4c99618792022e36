package com.xiaomi.passport.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the account SDK's background task (outside code that no registry serves): runs its work off the
 * main thread and hands the result to the success runnable on the main thread, or the failure to the error one; a
 * cancelled task hands nothing.
 */
public class BgTask<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final BgTaskRunnable<T> mRunnable;
    private SuccessResultRunnable<T> mSuccess;
    private ErrorResultRunnable mError;
    private volatile boolean mCancelled;
    private Future<?> mFuture;

    public BgTask(BgTaskRunnable<T> runnable, SuccessResultRunnable<T> success, ErrorResultRunnable error) {
        mRunnable = runnable;
        mSuccess = success;
        mError = error;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        mFuture = EXECUTOR.submit(() -> {
            try {
                T result = mRunnable.run();
                main.post(() -> {
                    if (!mCancelled && mSuccess != null) {
                        mSuccess.run(result);
                    }
                });
            } catch (Throwable t) {
                main.post(() -> {
                    if (!mCancelled && mError != null) {
                        mError.run(t);
                    }
                });
            }
        });
    }

    public void cancelAndRelease() {
        mCancelled = true;
        if (mFuture != null) {
            mFuture.cancel(true);
        }
        mSuccess = null;
        mError = null;
    }

    public interface BgTaskRunnable<T> {
        T run() throws Exception;
    }

    public interface SuccessResultRunnable<T> {
        void run(T result);
    }

    public interface ErrorResultRunnable {
        void run(Throwable error);
    }
}
