package com.miui.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.miui.gallery.sdk.BatchDownLoadStrategy;
import com.miui.gallery.search.utils.WriteBackMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's screen on/off monitor, shared by the background jobs that change course when the screen turns on. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMonitorTest {

    @Test
    public void aJobThatStoppedHearsNoScreenOnWhileAnotherStillListens() {
        // The host has no board thermal node for the file watcher: the monitor counts as tracking already.
        TemperatureMonitor.isTrackStarted = true;
        int[] screenOns = {0};
        WriteBackMonitor.getInstance().start(new WriteBackMonitor.CallBack() {
            @Override
            public void onTemperatureHigh(int temperature) {
            }

            @Override
            public void onScreenOn() {
                screenOns[0]++;
            }

            @Override
            public void onMonitorsStop() {
            }
        }, 0);
        BatchDownLoadStrategy.getInstance().init();
        WriteBackMonitor.getInstance().stop();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        BatchDownLoadStrategy.getInstance().release();
        shadowOf(Looper.getMainLooper()).idle();
        TemperatureMonitor.isTrackStarted = false;
        assertEquals(0, screenOns[0]);
    }
}
