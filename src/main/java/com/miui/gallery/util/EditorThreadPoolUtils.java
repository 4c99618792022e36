package com.miui.gallery.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pool that the photo page's media editor items ask the editor's state on (whether a function is ready), off
 * the main thread: a few daemon threads that end when idle. Written from its callers.
 */
public class EditorThreadPoolUtils {
    private static final AtomicInteger sCount = new AtomicInteger();

    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "EditorThreadPool-" + sCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });

    static {
        THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private EditorThreadPoolUtils() {
    }
}
