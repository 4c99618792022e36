package com.miui.gallery.provider.cloudmanager;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The cloud manager's own worker thread: work that a method hands on for later (a retry round after the
 * method has answered) runs there, off the caller's thread and off the main thread.
 */
public class CloudThreadUtils {
    private static Handler sHandler;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("CloudThreadUtils");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void postRunnableDelay(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
