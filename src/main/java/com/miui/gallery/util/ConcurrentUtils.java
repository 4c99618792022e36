/*
 * Throws IllegalStateException unless called on the main looper's thread.
 */
package com.miui.gallery.util;

import android.os.Looper;

public class ConcurrentUtils {
    public static void ensureMainThread() {
        if(!Looper.getMainLooper().isCurrentThread()){
            throw new IllegalStateException("not support called from background thread.");
        }
    }
}
