/*
 * Hands out the app's shared threads, each created lazily and kept for the life of the process:
 * the main-thread handler, one handler thread per name, five fixed job pools and one executor per
 * type. Handler threads and executors live in two static maps, each read and filled only inside a
 * synchronized method, so two callers asking for the same name or type get the same object.
 * runOnMainThread is the way to reach the UI thread from any thread.
 */
package com.miui.gallery.util.concurrent;

import com.android.internal.CompatHandler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.miui.gallery.concurrent.ThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The app's shared threads: the main handler, a background work thread, handler threads for the
 * algorithm and UI-data work, and the job pools (misc, people operations, requests, region decode, UI).
 * {@link #getExecutor(int)} gives one executor for each executor type the callers name.
 */
public class ThreadManager {
    /**
     * At least 2, even on a single-core device; it sizes the misc, region-decode and UI pools and
     * every typed executor, e.g. 8 cores give the misc pool the arguments 2 and 16.
     */
    private static final int CPU = Math.max(2, Runtime.getRuntime().availableProcessors());
    private static final CompatHandler sMainHandler = new CompatHandler(Looper.getMainLooper());
    private static final Map<Integer, ExecutorService> sExecutors = new HashMap<>();
    private static final Map<String, Handler> sHandlers = new HashMap<>();

    /**
     * The pools sit in a nested holder, so none is built until a pool getter first touches this
     * class, and then all five are built together.
     */
    private static class Pools {
        static final ThreadPool MISC = new ThreadPool("misc-pool", 2, CPU * 2);
        static final ThreadPool PEOPLE = new ThreadPool("people-operation-pool", 1, 1);
        static final ThreadPool REQUEST = new ThreadPool("request-pool", 2, 4);
        static final ThreadPool REGION_DECODE = new ThreadPool("region-decode-pool", 2, CPU);
        static final ThreadPool UI = new ThreadPool("ui-pool", 1, CPU);
    }

    public static CompatHandler getMainHandler() {
        return sMainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is only queued and runs later, so callers can't rely on it having run.
        if (isMainThread()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    private static synchronized Handler handler(String name) {
        Handler handler = sHandlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            // The thread is started before its looper is asked for, since a thread that isn't
            // running has no looper yet; it is never quit, so each name keeps one thread.
            thread.start();
            handler = new Handler(thread.getLooper());
            sHandlers.put(name, handler);
        }
        return handler;
    }

    public static Handler getWorkHandler() {
        return handler("work-thread");
    }

    public static Looper getWorkThreadLooper() {
        return getWorkHandler().getLooper();
    }

    public static Handler getAlgoAnalyseHandler() {
        return handler("algo-analyse-thread");
    }

    public static Handler getUIDataHandler() {
        return handler("ui-data-thread");
    }

    public static Handler getFeaturedUIHandler() {
        return handler("featured-ui-thread");
    }

    public static ThreadPool getMiscPool() {
        return Pools.MISC;
    }

    public static ThreadPool getPeopleOperationPool() {
        return Pools.PEOPLE;
    }

    public static ThreadPool getRequestPool() {
        return Pools.REQUEST;
    }

    public static ThreadPool getRegionDecodePool() {
        return Pools.REGION_DECODE;
    }

    public static ThreadPool getUIPool() {
        return Pools.UI;
    }

    /** One executor for each executor type. */
    public static synchronized ExecutorService getExecutor(int type) {
        ExecutorService executor = sExecutors.get(type);
        if (executor == null) {
            executor = new ThreadPool("executor-" + type, CPU, CPU).asExecutorService();
            sExecutors.put(type, executor);
        }
        return executor;
    }

    public static void execute(int type, Runnable runnable) {
        getExecutor(type).execute(runnable);
    }
}
