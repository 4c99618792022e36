package com.miui.gallery.util;

import com.miui.gallery.util.concurrent.ThreadManager;

/** Runs work off the main thread, on the app's misc pool. */
public class ThreadUtils {
    public static void postOnBackgroundThread(Runnable runnable) {
        ThreadManager.getMiscPool().submit(jc -> {
            runnable.run();
            return null;
        });
    }
}
