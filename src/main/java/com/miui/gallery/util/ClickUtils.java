/*
 * Tells whether a tap follows the previous one within a window, using one timestamp shared by all
 * callers.
 */
package com.miui.gallery.util;

import android.os.SystemClock;

public class ClickUtils {
    private static long sLastClickTime;

    public static synchronized boolean isDoubleClick() {
        return isDoubleClick(400);
    }

    public static synchronized boolean isDoubleClick(long interval) {
        boolean isDoubleClick = false;
        long curTime = SystemClock.elapsedRealtime();
        // Every call records its time, so taps at 1000 and 1300 ms give a delta of 300, which is
        // at most 400, so true.
        long delta = curTime - sLastClickTime;
        if(delta <= interval) {
            isDoubleClick = true;
        }
        sLastClickTime = curTime;
        return isDoubleClick;
    }
}
