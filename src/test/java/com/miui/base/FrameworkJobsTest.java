package com.miui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.appcompat.ApplicationCompatUtilsStub;
import android.content.Context;
import android.media.AudioSystemStub;
import android.widget.OverScrollerSplineOverScrollerStub;
import android.window.WmDebugSystemUiUtilStub;

import com.miui.locksettings.MiuiPinControllerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * One job of each framework-extension area, reached as the host reaches it: through the manifests and
 * MiuiStubRegistry (telephony has no registered impl and is called as its stack calls it).
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        FrameworkHostExample.setUpDevice();
        MiuiStubRegistry.init(FrameworkHostExample.collectManifests());
    }

    @Test
    public void registryHandsOutTheSharedImplOrANewOneAndNothingForAnUnregisteredStub() {
        assertSame(MiuiStubRegistry.get(MiuiPinControllerStub.class), MiuiStubRegistry.get(MiuiPinControllerStub.class));
        assertNotSame(MiuiStubRegistry.get(AudioSystemStub.class), MiuiStubRegistry.newInstance(AudioSystemStub.class));
        assertNull(MiuiStubRegistry.get(Runnable.class));
    }

    @Test
    public void lifecycleKeepsContinuityOffForCtsPackages() {
        ApplicationCompatUtilsStub stub = MiuiStubRegistry.get(ApplicationCompatUtilsStub.class);
        assertTrue(stub.isInCtsTest("android.server.wm.cts"));
        assertFalse(stub.isInCtsTest("com.example.app"));
        assertFalse(stub.isInCtsTest(null));
        assertFalse(stub.isContinuityEnabledCheckCTS("android.server.wm.cts"));
    }

    @Test
    public void windowDebugDecodesAColourAndMatchesConfiguredTypes() {
        assertEquals("Alpha=0.5019607843137255, RGB:255,0,0", FrameworkHostExample.windowDebug(0x80FF0000, "x").split(";")[0]);
        WmDebugSystemUiUtilStub stub = MiuiStubRegistry.get(WmDebugSystemUiUtilStub.class);
        assertTrue(stub.isDebugEnable(new String[] {"touch"}));
        assertTrue(stub.isDebugEnable(new String[] {"layout", "all"}));
        assertFalse(stub.isDebugEnable(new String[] {"layout"}));
        assertFalse(stub.isDebugEnable(new String[0]));
    }

    @Test
    public void inputAsksTheForceVkServiceOnce() {
        assertEquals(2, FrameworkHostExample.forceVkState(FrameworkHostExampleRun.ROBOLECTRIC_SERVICES, 2));
    }

    @Test
    public void flingDecaysExponentiallyToTheVelocityThreshold() {
        OverScrollerSplineOverScrollerStub scroller = MiuiStubRegistry.newInstance(OverScrollerSplineOverScrollerStub.class);
        // Default friction -2.1, threshold 30 px/s: |ln(30 / 3000) / -2.1| s and (3000 - 30) / 2.1 px.
        assertEquals(2192, scroller.getFlingDuration(3000));
        assertEquals(1414.29, scroller.getFlingDistance(3000), 0.01);
        assertEquals(1414.29, scroller.getFlingDistance(-3000), 0.01);
    }

    @Test
    public void graphicsSkipsDownscaleOnlyUpToXxhdpiForListedPackages() {
        assertTrue(FrameworkHostExample.skipDownscale(mContext, 480));
        assertFalse(FrameworkHostExample.skipDownscale(mContext, 640));
    }

    @Test
    public void mediaMapsA2dpCodecsToAudioFormatsAndBack() {
        AudioSystemStub stub = MiuiStubRegistry.get(AudioSystemStub.class);
        assertEquals(704643072, stub.bluetoothA2dpCodecToAudioFormatExtra(8));
        assertEquals(671088640, stub.bluetoothA2dpCodecToAudioFormatExtra(13));
        assertEquals(0, stub.bluetoothA2dpCodecToAudioFormatExtra(99));
        assertEquals(19, stub.audioFormatToBluetoothSourceCodecExtra(671088640));
        assertEquals(1000000, stub.audioFormatToBluetoothSourceCodecExtra(1));
    }

    @Test
    public void perfMonitorRecordsOnlyMessagesOverTwoSeconds() {
        List<String> slow = FrameworkHostExample.slowMessages(2500);
        assertEquals(1, slow.size());
        assertTrue(slow.get(0), slow.get(0).contains("wall=2500ms"));
        assertEquals(Collections.emptyList(), FrameworkHostExample.slowMessages(100));
    }

    @Test
    public void stabilityHookDropsAllSnapshots() {
        assertEquals(Collections.singletonList("dropSnapshotBackAll"),
                FrameworkHostExample.dropSnapshots(mContext, FrameworkHostExampleRun.ROBOLECTRIC_SERVICES));
    }

    @Test
    public void systemServicesSeeNoCustomResolverWhenNoneIsConfigured() {
        assertFalse(FrameworkHostExample.isCustomResolver("com.android.internal.app",
                "com.android.internal.app.ResolverActivity"));
    }

    @Test
    public void securityDerivesThePinLength() {
        assertTrue(FrameworkHostExample.canDerivePinLength());
    }

    @Test
    public void sensorEventsReachTheirListenersOutsideHoverMode() {
        assertFalse(FrameworkHostExample.sensorEventIntercepted());
    }

    @Test
    public void scenarioEventsReachTheAssistantService() {
        assertEquals(Collections.singletonList("3:com.example.app:4242"),
                FrameworkHostExample.notifyAssistant(mContext, 3, "com.example.app", 4242));
    }

    @Test
    public void telephonyGradesLteByRsrpAndFallsBackToRssiOutOfRange() {
        int strong = FrameworkHostExample.lteLevel(-80, -60);
        int weak = FrameworkHostExample.lteLevel(-130, -60);
        assertTrue(strong + " > " + weak, strong > weak);
        // -20 dBm is above the RSRP range, so the level follows RSSI: weak RSSI gives a lower level.
        assertTrue(FrameworkHostExample.lteLevel(-20, -60) > FrameworkHostExample.lteLevel(-20, -110));
    }
}
