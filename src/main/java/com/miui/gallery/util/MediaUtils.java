/*
 * Wraps MediaScannerConnection.scanFile in a blocking call. Each insertToMedia builds a fresh
 * Task, which starts the scan and then waits on its own monitor. The completion callback stores
 * the resulting Uri, sets the finish flag and notifies the waiter. The caller gets back whatever
 * Uri the scanner reported.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Convenient for file scan.
 */
public class MediaUtils {
    private static final String TAG = "MediaUtils";

    private MediaUtils() {
    }

    /**
     * Inserts file into MediaStore synchronously. When method is returned, the file is inserted.
     */
    public static Uri insertToMedia(Context context, File file) {
        return new Task().exec(context, file.getAbsolutePath());
    }

    /**
     * Inserts file into MediaStore synchronously. When method is returned, the file is inserted.
     */
    public static Uri insertToMedia(Context context, String file) {
        return new Task().exec(context, file);
    }

    private static class Task {
        /**
         * Written by the scan callback and read by the waiting thread, both only while holding the
         * Task's lock.
         */
        boolean mFinish;
        Uri mUri;

        Uri exec(Context context, String file) {
            Log.d(TAG, "scan %s", file);
            MediaScannerConnection.scanFile(context, new String[]{file}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.d(TAG, "scan %s finish, result: %s", path, uri);
                    synchronized (Task.this) {
                        mUri = uri;
                        mFinish = true;
                        Task.this.notify();
                    }
                }
            });

            synchronized (this) {
                // Loops on the flag rather than waiting once, so a wakeup that arrives before the
                // callback has run does not return a null Uri early.
                while (!mFinish) {
                    try {
                        Task.this.wait();
                    } catch (InterruptedException e) {
                        Log.w(TAG, e);
                        Thread.currentThread().interrupt();
                    }
                }
            }

            return mUri;
        }
    }
}
