/*
 * Subclasses put a computation in onExecute, and exec runs it. On debuggable builds exec also logs
 * the elapsed wall-clock milliseconds under the tag, labelled with the period string.
 */
package com.miui.gallery.editor.photo.utils;

import android.os.Build;

import com.miui.gallery.util.Log;

public abstract class Timer<Result> {
    private String mTag;
    private String mPeriod;

    public Timer(String tag, String period) {
        mTag = tag;
        mPeriod = period;
    }

    public Result exec() {
        Result result;

        if (Build.IS_DEBUGGABLE) {
            long time = System.currentTimeMillis();
            result = onExecute();
            Log.d(mTag, "run %s costs: %dms", mPeriod, System.currentTimeMillis() - time);
        } else {
            // On other builds there is no timing, and the result is returned directly.
            result = onExecute();
        }

        return result;
    }

    protected abstract Result onExecute();
}
