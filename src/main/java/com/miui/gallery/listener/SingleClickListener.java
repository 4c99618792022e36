package com.miui.gallery.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click of a quick series: a click within {@link #MIN_CLICK_INTERVAL} ms of
 * the last one that it passed on is dropped, so that a double tap on a button such as "done" acts once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500L;

    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
