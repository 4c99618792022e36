/*
 * Tests GestureDetectorWrapper, built with a main-looper handler and the flag true. A held down
 * must give exactly one onLongPress at 150 ms, with no second one when the platform timeout
 * passes. A move beyond the touch slop must give no long press. CountingListener counts the onDown
 * and onLongPress calls. tearDown sends an up and idles, ending the gesture that each test
 * started.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The wrapper's own long press: 150 ms after a down that stays within the touch slop, told once. */
@RunWith(RobolectricTestRunner.class)
public class GestureDetectorWrapperTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final CountingListener mListener = new CountingListener();
    private final GestureDetectorWrapper mWrapper =
            new GestureDetectorWrapper(mContext, mListener, new Handler(Looper.getMainLooper()), true);
    /**
     * A down time taken once per test instance and shared by every event, so that the events form
     * one gesture.
     */
    private final long mDownTime = SystemClock.uptimeMillis();

    @After
    public void tearDown() {
        // The up ends the gesture, and the idle runs whatever the up posted.
        mWrapper.onTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void heldPressIsOneLongPressAfter150ms() {
        mWrapper.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(1, mListener.downs);
        // idleFor advances the paused main looper's clock. At 149 ms nothing has fired, and the
        // extra 1 ms reaches 150, where the long press fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(149));
        assertEquals(0, mListener.longPresses);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, mListener.longPresses);
        // The platform detector's later long press is not passed on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        assertEquals(1, mListener.longPresses);
    }

    @Test
    public void moveBeyondTouchSlopCancelsLongPress() {
        // The move goes slop + 1 pixels along x. For example, with a slop of 8 it lands 9 px from
        // the down point, just past the slop.
        int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mWrapper.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        mWrapper.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + slop + 1, 10));
        // Twice the platform long-press timeout covers both the wrapper's 150 ms and the platform
        // detector's own delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        assertEquals(0, mListener.longPresses);
    }

    private MotionEvent event(int action, float x, float y) {
        // Builds an event with the shared down time, the current time as event time and metaState
        // 0.
        return MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * Counts the callbacks. onDown returns true, so the down is reported as handled.
     */
    private static class CountingListener extends GestureDetector.SimpleOnGestureListener {
        int downs;
        int longPresses;

        @Override
        public boolean onDown(MotionEvent e) {
            downs++;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            longPresses++;
        }
    }
}
