package com.xiaomi.passport.uicontroller;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A future task that calls its callback (if any) when it is done.
 */
public class SimpleFutureTask<T> extends FutureTask<T> {
    public interface Callback<T> {
        void call(SimpleFutureTask<T> task);
    }

    public final Callback<T> mCallback;

    public SimpleFutureTask(Callable<T> callable, Callback<T> callback) {
        super(callable);
        mCallback = callback;
    }

    @Override
    protected void done() {
        if (mCallback != null) {
            mCallback.call(this);
        }
    }
}
