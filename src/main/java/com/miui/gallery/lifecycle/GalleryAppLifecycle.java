package com.miui.gallery.lifecycle;

/**
 * Whether the gallery is in the foreground: at least one of its activities is started. Written from its
 * callers (the AI action provider, tap and one-hop share), which ask only that; the application's activity
 * tracker tells it each start and stop.
 */
public class GalleryAppLifecycle {
    private static final GalleryAppLifecycle sInstance = new GalleryAppLifecycle();

    private int mStartedCount;

    public static GalleryAppLifecycle getInstance() {
        return sInstance;
    }

    public synchronized boolean isAppForeground() {
        return mStartedCount > 0;
    }

    public synchronized void onActivityStarted() {
        mStartedCount++;
    }

    public synchronized void onActivityStopped() {
        mStartedCount = Math.max(0, mStartedCount - 1);
    }
}
