/*
 * Groups listeners so that one start call notifies them all at once and notifies them all again
 * after a fixed delay. Set the duration and add listeners first; start runs the start callbacks
 * synchronously and then schedules the end callbacks on the handler.
 */
package com.miui.gallery.anim;

import android.os.Handler;

import java.util.ArrayList;

public class AnimationCollector {
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the collector.
     */
    private Handler mHandler = new Handler();
    private ArrayList<AnimationCollector.Listener> mCollector = new ArrayList<AnimationCollector.Listener>();
    private int mMillisecond;

    public void addListener(AnimationCollector.Listener listener) {
        mCollector.add(listener);
    }

    public void setDuration(int millisecond) {
        mMillisecond = millisecond;
    }

    public void start() {
        for (Listener listener: mCollector) {
            listener.onAnimationStart();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Listener listener: mCollector) {
                    listener.onAnimationEnd();
                }
            }
        }, mMillisecond);
    }

    /** The listener interface for receiving animation events. */
    public static interface Listener {
        void onAnimationStart();
        void onAnimationEnd();
    }

    public static class SimpleListener implements Listener{
        public void onAnimationStart() {}
        public void onAnimationEnd() {}
    }
}
