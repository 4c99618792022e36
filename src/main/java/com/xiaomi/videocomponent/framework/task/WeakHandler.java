package com.xiaomi.videocomponent.framework.task;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A handler that holds the runnables posted to it weakly: a runnable that its owner (a view) let go is not kept
 * alive by the queue, and runs no more. Written from its callers (post, postDelayed, removeCallbacks).
 */
public class WeakHandler {
    private final Handler mHandler;
    private final Map<Runnable, WeakRunnable> mPosted = new WeakHashMap<>();

    public WeakHandler(Looper looper) {
        mHandler = new Handler(looper);
    }

    public boolean post(Runnable runnable) {
        return mHandler.post(wrap(runnable));
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(wrap(runnable), delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        WeakRunnable posted = mPosted.remove(runnable);
        if (posted != null) {
            mHandler.removeCallbacks(posted);
        }
    }

    private WeakRunnable wrap(Runnable runnable) {
        WeakRunnable posted = mPosted.get(runnable);
        if (posted == null) {
            posted = new WeakRunnable(runnable);
            mPosted.put(runnable, posted);
        }
        return posted;
    }

    private static final class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> mRunnable;

        WeakRunnable(Runnable runnable) {
            mRunnable = new WeakReference<>(runnable);
        }

        @Override
        public void run() {
            Runnable runnable = mRunnable.get();
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
