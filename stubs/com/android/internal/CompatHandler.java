package com.android.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the vendor framework's handler class: a plain {@link Handler} on a given looper,
 * which is all that the app's callers (the main-thread handler, content observers, posts) use.
 */
public class CompatHandler extends Handler {
    public CompatHandler(Looper looper) {
        super(looper);
    }
}
