package com.miui.gallery.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and drops the clicks that follow it within half a second (a double
 * tap that would open a page twice); the subclass handles the clicks let through.
 */
public abstract class DebounceClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;

    private long mLastClickTime = -INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < INTERVAL_MS) {
            return;
        }
        mLastClickTime = now;
        onClickConfirmed(v);
    }

    public abstract void onClickConfirmed(View v);
}
