package com.miui.gallery.concurrent;

import android.os.Handler;
import android.os.Looper;

/**
 * A {@link FutureListener} that hands the finished future to {@link #onPostExecute(Future)} on the
 * main thread, unless the job was cancelled.
 */
public abstract class FutureHandler<T> implements FutureListener<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public final void onFutureDone(final Future<T> future) {
        if (future.isCancelled()) {
            return;
        }
        MAIN.post(() -> {
            if (!future.isCancelled()) {
                onPostExecute(future);
            }
        });
    }

    public abstract void onPostExecute(Future<T> future);
}
