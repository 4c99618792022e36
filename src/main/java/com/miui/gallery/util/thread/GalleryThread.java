/*
 * Thread that sets the given Android priority inside run, so it applies to the new thread itself,
 * not its creator.
 */
package com.miui.gallery.util.thread;

public class GalleryThread extends Thread {
    public final int mPriority;

    public GalleryThread(Runnable runnable, String threadName, int priority) {
        super(runnable, threadName);
        mPriority = priority;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(mPriority);
        super.run();
    }
}
