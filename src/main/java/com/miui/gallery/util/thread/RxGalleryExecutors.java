package com.miui.gallery.util.thread;

import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.concurrent.Executor;

/**
 * The two executors that the use cases run on: the user thread pool, where a use case's flowable
 * does its work, and the UI thread, where its subscriber hears the results.
 */
public class RxGalleryExecutors {
    private static final RxGalleryExecutors sInstance = new RxGalleryExecutors();

    private final Executor mUserThreadExecutor = ThreadManager.getUIPool().asExecutorService();
    private final Executor mUiThreadExecutor = command -> ThreadManager.getMainHandler().post(command);

    public static RxGalleryExecutors getInstance() {
        return sInstance;
    }

    public Executor getUserThreadExecutor() {
        return mUserThreadExecutor;
    }

    public Executor getUiThreadExecutor() {
        return mUiThreadExecutor;
    }
}
