package com.drariro.sdk.cast.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.client.DrariRoCastCallback;
import com.drariro.sdk.client.DrariRoMediaCallback;
import com.drariro.service.CastServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrariRoCastClientV2Test {

    /** The client binds the cast service, connects to a screen, plays a video on it and hands the caller every playback event. */
    @Test
    public void castsAVideoThroughTheCastService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.drariro.sdk.cast.v2.client.public").setPackage("com.drariro.service"),
                new ComponentName("com.drariro.service", "com.drariro.service.CastService"),
                new CastServiceStandIn());
        List<String> events = new ArrayList<>();
        DrariRoCastClientV2 client = new DrariRoCastClientV2(app, false, app.getPackageName());
        client.setMediaCallback(new DrariRoMediaCallback() {
            @Override
            public void onLoading() {
                events.add("loading");
            }

            @Override
            public void onPlaying() {
                events.add("playing");
            }

            @Override
            public void onStopped() {
                events.add("stopped");
            }

            @Override
            public void onPaused() {
                events.add("paused");
            }

            @Override
            public void onVolume(int percent) {
                events.add("volume " + percent);
            }

            @Override
            public void onNextAudio(boolean auto) {
            }

            @Override
            public void onPrevAudio(boolean auto) {
            }
        });
        // Before the service is bound every call answers "no service".
        assertEquals(-2, client.startWithUI(0));

        assertEquals(0, client.init(new DrariRoCastCallback() {
            @Override
            public void onInit() {
                events.add("init");
            }

            @Override
            public void onConnectionChange(int state, DrariRoDevice device, int reason) {
            }

            @Override
            public void onConnected(DrariRoDevice device, int reason) {
                events.add("connected " + device.getName());
            }

            @Override
            public void onDisconnected(DrariRoDevice device, int reason) {
                events.add("disconnected");
            }

            @Override
            public void onFailure(int what, int extra) {
                events.add("failure " + what);
            }

            @Override
            public void onPrivateProtectChange(int state, int reason) {
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, client.startWithUI(0));
        assertEquals(CastServiceStandIn.SCREEN.getName(), client.getConnectDrariRoDevice().getName());
        assertEquals(0, client.startPlayVideo("file:///sdcard/DCIM/clip.mp4", "clip", "", 0, 1.0));
        assertEquals(0, client.setVolume(40));
        assertEquals(40, client.getVolume());
        assertEquals(0, client.setProgress(4_000L));
        assertEquals(4_000L, client.getProgress());
        assertEquals(0, client.stopPlay());
        client.release();

        assertEquals(List.of("init", "connected " + CastServiceStandIn.SCREEN.getName(), "loading", "playing",
                "volume 40", "stopped"), events);
    }
}
