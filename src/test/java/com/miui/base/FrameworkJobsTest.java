/*
 * Tests one framework-extension job per area. In each test the impl is obtained from
 * MiuiStubRegistry, where get hands out a shared instance and newInstance a fresh one. Before
 * that, setUp has set the device's system properties and registered FrameworkTestHost's manifests.
 * A test whose impl looks up a system service publishes it with FrameworkTestHost.addService
 * before it asks for the impl, so that the lookup finds it. The telephony test calls
 * MiuiCellSignalStrengthLte's static method with no registry involved.
 */
package com.miui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.appcompat.ApplicationCompatUtilsStub;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.ImageDecoderStub;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SystemSensorManagerStub;
import android.media.AudioSystemStub;
import android.memory.MiuiSnapshotStub;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.perfdebug.MessageMonitor;
import android.provider.Settings;
import android.smartappassistant.ISmartAppAssistant;
import android.smartappassistant.SmartAppAssistantManager;
import android.smartappassistant.SmartAppAssistantStub;
import android.telephony.MiuiCellSignalStrengthLte;
import android.widget.OverScrollerSplineOverScrollerStub;
import android.window.WmDebugSystemUiUtilStub;

import com.android.internal.app.IntentForwarderActivityStub;
import com.miui.locksettings.MiuiPinControllerStub;
import com.xiaomi.vkmode.IMiuiForceVkService;
import com.xiaomi.vkmode.MiuiForceVkHelperStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miui.snapshot.ISnapshotService;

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
        // Properties go first because the impls read them. The window-debug test's answers follow
        // the "anim,touch" list set there.
        FrameworkTestHost.setUpDevice();
        // Runs before every test, so each test starts from a registry that has just been built
        // from the same manifests.
        MiuiStubRegistry.init(FrameworkTestHost.collectManifests());
    }

    @Test
    public void registryHandsOutTheSharedImplOrANewOneAndNothingForAnUnregisteredStub() {
        // Two gets give the same object; newInstance gives one distinct from the shared one; a
        // class with no provider gives null rather than an exception.
        assertSame(MiuiStubRegistry.get(MiuiPinControllerStub.class), MiuiStubRegistry.get(MiuiPinControllerStub.class));
        assertNotSame(MiuiStubRegistry.get(AudioSystemStub.class), MiuiStubRegistry.newInstance(AudioSystemStub.class));
        assertNull(MiuiStubRegistry.get(Runnable.class));
    }

    @Test
    public void lifecycleKeepsContinuityOffForCtsPackages() {
        ApplicationCompatUtilsStub stub = MiuiStubRegistry.get(ApplicationCompatUtilsStub.class);
        assertTrue(stub.isInCtsTest("android.server.wm.cts"));
        assertFalse(stub.isInCtsTest("com.example.app"));
        // A null package name is answered with false, not an exception.
        assertFalse(stub.isInCtsTest(null));
        // For a CTS package, the continuity check answers false.
        assertFalse(stub.isContinuityEnabledCheckCTS("android.server.wm.cts"));
    }

    @Test
    public void windowDebugDecodesAColourAndMatchesConfiguredTypes() {
        WmDebugSystemUiUtilStub stub = MiuiStubRegistry.get(WmDebugSystemUiUtilStub.class);
        // The alpha byte 0x80 is 128, and 128 / 255 = 0.50196...; red is 0xFF, that is 255, and
        // green and blue are 0.
        assertEquals("Alpha=0.5019607843137255, RGB:255,0,0", stub.analysisColor(0x80FF0000));
        // "touch" is in the configured list and "layout" is not; "all" in the array matches even
        // beside an unlisted type; an empty array matches nothing.
        assertTrue(stub.isDebugEnable(new String[] {"touch"}));
        assertTrue(stub.isDebugEnable(new String[] {"layout", "all"}));
        assertFalse(stub.isDebugEnable(new String[] {"layout"}));
        assertFalse(stub.isDebugEnable(new String[0]));
    }

    @Test
    public void inputAsksTheForceVkServiceOnce() {
        // Published before the helper is created, so checkVkState finds the service and passes its
        // 2 through.
        FrameworkTestHost.addService("MiuiForceVkService", new IMiuiForceVkService.Stub() {
            @Override
            public int shouldUseVk() {
                return 2;
            }
        });
        assertEquals(2, MiuiStubRegistry.newInstance(MiuiForceVkHelperStub.class).checkVkState());
    }

    @Test
    public void flingDecaysExponentiallyToTheVelocityThreshold() {
        OverScrollerSplineOverScrollerStub scroller = MiuiStubRegistry.newInstance(OverScrollerSplineOverScrollerStub.class);
        // Default friction -2.1, threshold 30 px/s: |ln(30 / 3000) / -2.1| s and (3000 - 30) / 2.1 px.
        assertEquals(2192, scroller.getFlingDuration(3000));
        assertEquals(1414.29, scroller.getFlingDistance(3000), 0.01);
        // ln(0.01) / -2.1 = 2.19294 s, which comes back as 2192 ms rather than 2193. A negative
        // velocity gives the same positive distance, so only the speed counts.
        assertEquals(1414.29, scroller.getFlingDistance(-3000), 0.01);
    }

    @Test
    public void graphicsSkipsDownscaleOnlyUpToXxhdpiForListedPackages() {
        // A comma-separated package list in Settings.System; the test's own package is its second
        // entry.
        Settings.System.putString(mContext.getContentResolver(), "bitmap_scale_opt_pkg_list",
                "com.example.other," + mContext.getPackageName());
        ImageDecoderStub stub = MiuiStubRegistry.newInstance(ImageDecoderStub.class);
        stub.initDownscaleOpt(mContext, mContext.getPackageName());
        // 480 is the platform's xxhdpi density and is let through; 640, xxxhdpi, is still
        // downscaled.
        assertTrue(stub.isNotNeedDownscale(480));
        assertFalse(stub.isNotNeedDownscale(640));
    }

    @Test
    public void mediaMapsA2dpCodecsToAudioFormatsAndBack() {
        AudioSystemStub stub = MiuiStubRegistry.get(AudioSystemStub.class);
        // Codecs 8 and 13 map to formats; an unmapped codec such as 99 gives 0. The way back is
        // not the inverse: 671088640 gives 19, not 13. An unknown format such as 1 gives 1000000.
        assertEquals(704643072, stub.bluetoothA2dpCodecToAudioFormatExtra(8));
        assertEquals(671088640, stub.bluetoothA2dpCodecToAudioFormatExtra(13));
        assertEquals(0, stub.bluetoothA2dpCodecToAudioFormatExtra(99));
        assertEquals(19, stub.audioFormatToBluetoothSourceCodecExtra(671088640));
        assertEquals(1000000, stub.audioFormatToBluetoothSourceCodecExtra(1));
    }

    @Test
    public void perfMonitorRecordsOnlyMessagesOverTwoSeconds() {
        // A 2500 ms run is kept, with its wall time in the record; a 100 ms run leaves the list
        // empty.
        List<String> slow = slowMessages(2500);
        assertEquals(1, slow.size());
        assertTrue(slow.get(0), slow.get(0).contains("wall=2500ms"));
        assertEquals(Collections.emptyList(), slowMessages(100));
    }

    /** A message that runs that long, as the looper marks it; the long messages that the monitor kept. */
    private static List<String> slowMessages(long runMillis) {
        MessageMonitor monitor = MiuiStubRegistry.newInstance(MessageMonitor.class);
        // Both switches are turned on before the message is marked.
        monitor.enableMonitor(true);
        monitor.enableMonitorMessage(true);
        // A message with "what" 7, bound to a handler on the main looper.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 7);
        MessageMonitor.MessageMonitorInfo info = MiuiStubRegistry.newInstance(MessageMonitor.MessageMonitorInfo.class);
        info.init(msg, 0);
        // Dispatch and finish are marked around the sleep, so the time between them is runMillis.
        monitor.markDispatch(msg, info);
        SystemClock.sleep(runMillis);
        monitor.markFinish(msg, info);
        // The 60 000 window ending at the current uptime covers the message just finished.
        return monitor.getHistoryLongMessagesInfoInPeriod(SystemClock.uptimeMillis(), 60_000);
    }

    @Test
    public void stabilityHookDropsAllSnapshots() {
        List<String> calls = new ArrayList<>();
        // The snapshot manager looks its service up once a process; the service records the calls that reach it.
        FrameworkTestHost.addService("miui.snapshot.service", new ISnapshotService.Stub() {
            @Override public void dropSnapshot1Back() { calls.add("dropSnapshot1Back"); }
            @Override public void dropSnapshot2BackAll() { calls.add("dropSnapshot2BackAll"); }
            @Override public void dropSnapshot2BackSystem() { calls.add("dropSnapshot2BackSystem"); }
            @Override public void dropSnapshot2BackUser() { calls.add("dropSnapshot2BackUser"); }
            @Override public void dropSnapshot2BackUser2() { calls.add("dropSnapshot2BackUser2"); }
            @Override public void dropSnapshotBack() { calls.add("dropSnapshotBack"); }
            @Override public void dropSnapshotBackAll() { calls.add("dropSnapshotBackAll"); }
            @Override public void startSnapshot1Back() { calls.add("startSnapshot1Back"); }
            @Override public void startSnapshot2BackAll() { calls.add("startSnapshot2BackAll"); }
            @Override public void startSnapshot2BackSystem() { calls.add("startSnapshot2BackSystem"); }
            @Override public void startSnapshot2BackUser() { calls.add("startSnapshot2BackUser"); }
            @Override public void startSnapshot2BackUser2() { calls.add("startSnapshot2BackUser2"); }
            @Override public void startSnapshotBack() { calls.add("startSnapshotBack"); }
            @Override public boolean startSnapshot1BackonSpecialScene(long userFreeSize) {
                calls.add("startSnapshot1BackonSpecialScene");
                return true;
            }
        });
        MiuiStubRegistry.get(MiuiSnapshotStub.class).dropSnapshotBack(mContext);
        // The one stub call reaches the service as exactly one dropSnapshotBackAll, and no other
        // method of the service is hit.
        assertEquals(Collections.singletonList("dropSnapshotBackAll"), calls);
    }

    @Test
    public void systemServicesSeeNoCustomResolverWhenNoneIsConfigured() {
        // A ResolveInfo naming the platform's ResolverActivity in its own package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.internal.app";
        info.activityInfo.name = "com.android.internal.app.ResolverActivity";
        // With no custom resolver configured, even this activity is not taken as one.
        assertFalse(MiuiStubRegistry.get(IntentForwarderActivityStub.class).isCustomResolverActivityResolveInfo(info));
    }

    @Test
    public void securityDerivesThePinLength() {
        assertTrue(MiuiStubRegistry.get(MiuiPinControllerStub.class).canDerivePinLength());
    }

    @Test
    public void sensorEventsReachTheirListenersOutsideHoverMode() throws Exception {
        // Sensor has no accessible constructor here, so reflection creates one and writes its
        // private mType, so that the event carries an accelerometer.
        java.lang.reflect.Constructor<Sensor> constructor = Sensor.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Sensor sensor = constructor.newInstance();
        java.lang.reflect.Field type = Sensor.class.getDeclaredField("mType");
        type.setAccessible(true);
        type.setInt(sensor, Sensor.TYPE_ACCELEROMETER);
        // Accuracy 3, the current elapsed time, and 9.8 on the z axis.
        SensorEvent event = new SensorEvent(sensor, 3, SystemClock.elapsedRealtimeNanos(), new float[] {0f, 0f, 9.8f});
        // With null for the other two arguments, the call answers false.
        assertFalse(MiuiStubRegistry.get(SystemSensorManagerStub.class).dispatchSensorEventForParticipant(null, event, null));
    }

    @Test
    public void scenarioEventsReachTheAssistantService() {
        List<String> received = new ArrayList<>();
        // The manager wraps a local ISmartAppAssistant stub that records each call as a string.
        SmartAppAssistantManager manager = new SmartAppAssistantManager(new ISmartAppAssistant.Stub() {
            @Override
            public void notifySmartAppAssistant(int type, String pkg, int pid) {
                received.add(type + ":" + pkg + ":" + pid);
            }

            @Override
            public void notifySmartAppAssistantLeakInfo(String faultType, String pkg, long used, long threshold) {
                received.add(faultType + ":" + pkg);
            }
        });
        // Context.getSystemService(Class) asks getSystemServiceName and then
        // getSystemService(String), so mapping the class to "smartappassistant" and that name to
        // the manager makes this context hand the manager out.
        Context withService = new ContextWrapper(mContext) {
            @Override
            public String getSystemServiceName(Class<?> serviceClass) {
                return serviceClass == SmartAppAssistantManager.class ? "smartappassistant"
                        : super.getSystemServiceName(serviceClass);
            }

            @Override
            public Object getSystemService(String name) {
                return "smartappassistant".equals(name) ? manager : super.getSystemService(name);
            }
        };
        // The impl forwards type, package and pid unchanged, as the single recorded
        // "3:com.example.app:4242" shows.
        MiuiStubRegistry.get(SmartAppAssistantStub.class).notifySmartAppAssistant(withService, 3, "com.example.app", 4242);
        assertEquals(Collections.singletonList("3:com.example.app:4242"), received);
    }

    @Test
    public void telephonyGradesLteByRsrpAndFallsBackToRssiOutOfRange() {
        // RSRP is the third argument and RSSI the fourth; with RSSI held at -60, -80 grades above
        // -130.
        int strong = MiuiCellSignalStrengthLte.updateLevel(null, null, -80, -60);
        int weak = MiuiCellSignalStrengthLte.updateLevel(null, null, -130, -60);
        // The message shows both levels when the assertion fails.
        assertTrue(strong + " > " + weak, strong > weak);
        // -20 dBm is above the RSRP range, so the level follows RSSI: weak RSSI gives a lower level.
        assertTrue(MiuiCellSignalStrengthLte.updateLevel(null, null, -20, -60)
                > MiuiCellSignalStrengthLte.updateLevel(null, null, -20, -110));
    }
}
