/*
 * Sends work to one shared cached thread pool or posts it to the main thread's looper; both are
 * static, built when the class loads.
 */
package com.xiaomi.videocomponent.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the video component's IO thread pool or on the main thread.
 */
public class AsyncTaskUtils {
    /**
     * A cached pool reuses idle threads and starts new ones without bound, so IO tasks run in
     * parallel and in no set order.
     */
    private static final ExecutorService IO_EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnIOThread(Runnable runnable) {
        IO_EXECUTOR.execute(runnable);
    }

    public static void exeIOTask(Runnable runnable) {
        IO_EXECUTOR.execute(runnable);
    }

    public static void runOnUIHandler(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }

    public static void runOnUIHandler(Runnable runnable, long delayMillis) {
        UI_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending main-thread posts of this exact runnable; work already given to the IO
     * pool cannot be withdrawn here.
     */
    public static void removeCallbacks(Runnable runnable) {
        UI_HANDLER.removeCallbacks(runnable);
    }
}
