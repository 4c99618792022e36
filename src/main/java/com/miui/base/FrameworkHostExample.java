package com.miui.base;

import android.app.ActivityThread;
import android.appcompat.ApplicationCompatUtilsStub;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.ImageDecoderImpl$Provider;
import android.graphics.ImageDecoderStub;
import android.hardware.SystemSensorManagerStub;
import android.media.AudioSystemStub;
import android.media.AudioSystemStubImpl$Provider;
import android.memory.MiuiSnapshotStub;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.perfdebug.MessageMonitor;
import android.os.perfdebug.MessageMonitorImpl$MessageMonitorInfoImpl$Provider;
import android.os.perfdebug.MessageMonitorImpl$Provider;
import android.provider.Settings;
import android.smartappassistant.ISmartAppAssistant;
import android.smartappassistant.SmartAppAssistantManager;
import android.smartappassistant.SmartAppAssistantStub;
import android.telephony.MiuiCellSignalStrengthLte;
import android.window.WmDebugSystemUiUtilStub;

import com.android.internal.app.IntentForwarderActivityStub;
import com.miui.locksettings.MiuiPinControllerStub;
import com.xiaomi.vkmode.IMiuiForceVkService;
import com.xiaomi.vkmode.MiuiForceVkHelperStub;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import miui.snapshot.ISnapshotService;

/**
 * The host's part for the framework extensions, in place of the vendor's modified framework: it collects the
 * manifests, lets MiuiStubRegistry register their providers, asks the registry for impls by their stub type and
 * calls one job of each area on given input, printing what comes back. It plays the system services that the
 * impls talk to with small local services (ServiceManager entries, a service-serving Context), and sets the
 * system properties that the device would have. Run it under Robolectric: FrameworkHostExampleRun in the tests.
 */
public final class FrameworkHostExample {
    /**
     * The manifests that FrameworkManifestCollector lists, in its order. The collector itself is out of the
     * build while some of its manifests are (see README); the host then loads each listed manifest that is in
     * the build by name.
     */
    static final String[] COLLECTOR_MANIFESTS = {
            "android.accounts.ChooseTypeAndAccountActivityImpl$$GeneratedMiuiImplManifest",
            "android.app.SmartArtManagerImpl$$GeneratedMiuiImplManifest",
            "android.app.ssru.ResourceBudgetManagerImpl$$GeneratedMiuiImplManifest",
            "android.appcompat.ApplicationCompatUtilsImpl$$GeneratedMiuiImplManifest",
            "android.database.DatabaseStubImpl$$GeneratedMiuiImplManifest",
            "android.downscale.MiuiDownscaleImpl$$GeneratedMiuiImplManifest",
            "android.graphics.MutableTypefaceBuilderStubImpl$$GeneratedMiuiImplManifest",
            "android.hardware.SystemSensorManagerImpl$$GeneratedMiuiImplManifest",
            "android.inputmethodservice.InputMethodServiceInjector$$GeneratedMiuiImplManifest",
            "android.media.VideoBoxVppStubImpl$$GeneratedMiuiImplManifest",
            "android.mtp.MiuiMtpDatabaseImpl$$GeneratedMiuiImplManifest",
            "android.net.wifi.MiuiWifiRssiFiltering$$GeneratedMiuiImplManifest",
            "android.permission.MutablePermissionControllerManagerImpl$$GeneratedMiuiImplManifest",
            "android.sizecompat.MiuiAppSizeCompatModeImpl$$GeneratedMiuiImplManifest",
            "android.smartappassistant.SmartAppAssistantImpl$$GeneratedMiuiImplManifest",
            "android.speech.tts.TtsEnginesInjector$$GeneratedMiuiImplManifest",
            "android.view.MediaViewStateChangeHandlerImpl$$GeneratedMiuiImplManifest",
            "android.view.ViewForceDarkStateImpl$$GeneratedMiuiImplManifest",
            "android.widget.ToastStubImpl$$GeneratedMiuiImplManifest",
            "android.window.WmDebugSystemUiUtilStubImpl$$GeneratedMiuiImplManifest",
            "com.android.internal.app.ResolverListImpl$$GeneratedMiuiImplManifest",
            "com.android.internal.jank.JankMonitorImpl$$GeneratedMiuiImplManifest",
            "com.android.internal.os.ZygoteConfigImpl$$GeneratedMiuiImplManifest",
            "com.android.internal.os.ZygoteConnectionProcess$$GeneratedMiuiImplManifest",
            "com.android.internal.pm.parsing.pkg.RustPackageImpl$$GeneratedMiuiImplManifest",
            "com.android.internal.policy.TransitionAnimationStubImpl$$GeneratedMiuiImplManifest",
            "com.android.server.wallpaper.WallpaperCropperImpl$$GeneratedMiuiImplManifest",
            "com.miui.enterprise.Restrictions$$GeneratedMiuiImplManifest",
            "com.miui.locksettings.MiuiPinControllerStubImpl$$GeneratedMiuiImplManifest",
            "com.miui.misight.MiSightImpl$$GeneratedMiuiImplManifest",
            "com.miui.xspace.XSpaceManagerImpl$$GeneratedMiuiImplManifest",
            "com.xiaomi.aicollector.AICollectorManager$$GeneratedMiuiImplManifest",
            "com.xiaomi.aiinput.AIInputTextStubImpl$$GeneratedMiuiImplManifest",
            "com.xiaomi.freeform.MiuiFreeformImpl$$GeneratedMiuiImplManifest",
            "com.xiaomi.mimotion.MimotionScrollOptimizerImpl$$GeneratedMiuiImplManifest",
            "com.xiaomi.mirror.MiuiMirrorImpl$$GeneratedMiuiImplManifest",
            "com.xiaomi.miuix.MiuiAstcModeStubImpl$$GeneratedMiuiImplManifest",
            "com.xiaomi.screenprojection.MiuiScreenProjectionStubImpl$$GeneratedMiuiImplManifest",
            "com.xiaomi.vkmode.MiuiForceVkHelperStubImpl$$GeneratedMiuiImplManifest",
            "miui.content.res.IconCustomizerStubImpl$$GeneratedMiuiImplManifest",
            "miui.defadapt.MiuiAppDefAdaptImpl$$GeneratedMiuiImplManifest",
            "miui.freedrag.MiuiDragDropStubImpl$$GeneratedMiuiImplManifest",
            "miui.scenariorecognition.ScenarioRecognitionManager$$GeneratedMiuiImplManifest",
            "miui.smartpower.SmartPowerManager$$GeneratedMiuiImplManifest",
            "miui.snapshot.SnapshotImpl$$GeneratedMiuiImplManifest",
            "miui.stability.ScoutUtilsImpl$$GeneratedMiuiImplManifest",
            "miui.turbosched.TurboSchedMonitorImpl$$GeneratedMiuiImplManifest",
            "miui.util.GetCameraOccupierStubImpl$$GeneratedMiuiImplManifest",
    };

    /**
     * Providers that compile but whose manifest does not (it also names impls that are out of the build):
     * registered under the stub names that those manifests give them.
     */
    static final class ProvidersOfManifestsOutOfBuild implements MiuiStubRegistry.ImplProviderManifest {
        @Override
        public void collectImplProviders(java.util.Map<String, MiuiStubRegistry.ImplProvider<?>> out) {
            // JankMonitorImpl$$GeneratedMiuiImplManifest
            out.put("android.os.perfdebug.MessageMonitor", new MessageMonitorImpl$Provider());
            out.put("android.os.perfdebug.MessageMonitor$MessageMonitorInfo",
                    new MessageMonitorImpl$MessageMonitorInfoImpl$Provider());
            // MutableTypefaceBuilderStubImpl$$GeneratedMiuiImplManifest
            out.put("android.graphics.ImageDecoderStub", new ImageDecoderImpl$Provider());
            // VideoBoxVppStubImpl$$GeneratedMiuiImplManifest
            out.put("android.media.AudioSystemStub", new AudioSystemStubImpl$Provider());
            // ToastStubImpl$$GeneratedMiuiImplManifest
            out.put("android.widget.OverScrollerSplineOverScrollerStub",
                    new android.widget.OverScrollerSplineOverScrollerStubImpl$Provider());
            // GetCameraOccupierStubImpl$$GeneratedMiuiImplManifest
            out.put("android.provider.SettingsStub", new android.provider.SettingsImpl$Provider());
        }
    }

    /** Where the host publishes a system service: ServiceManager on a device, the test's service table elsewhere. */
    public interface ServiceHost {
        void addService(String name, IInterface service);
    }

    /** Publishes through ServiceManager. */
    public static final ServiceHost SERVICE_MANAGER = (name, service) -> ServiceManager.addService(name, service.asBinder());

    private FrameworkHostExample() {
    }

    /** The manifests as the host collects them: through FrameworkManifestCollector when it is in the build. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<MiuiStubRegistry.ImplProviderManifest> collectManifests() throws ReflectiveOperationException {
        List manifests = new ArrayList();
        try {
            Class.forName("com.miui.base.FrameworkManifestCollector")
                    .getMethod("collectManifests", List.class).invoke(null, manifests);
            return manifests;
        } catch (ClassNotFoundException collectorOutOfBuild) {
            for (String name : COLLECTOR_MANIFESTS) {
                try {
                    manifests.add(Class.forName(name).getDeclaredConstructor().newInstance());
                } catch (ClassNotFoundException manifestOutOfBuild) {
                    // skipped: see README
                }
            }
        }
        manifests.add(new ProvidersOfManifestsOutOfBuild());
        return manifests;
    }

    /** Sets the device's system properties that the jobs below read; call before the registry hands out impls. */
    public static void setUpDevice() {
        SystemProperties.set("persist.sys.wm_debug.systemui", "anim,touch");
        SystemProperties.set("persist.sys.bitmap_scale_opt_enable", "true");
        SystemProperties.set("persist.sys.perf_supervision", "true");
    }

    /** Collects the manifests, registers them and runs one job of each area, printing the results. */
    public static void run(Context context, ServiceHost services, PrintStream out) throws Exception {
        setUpDevice();
        List<MiuiStubRegistry.ImplProviderManifest> manifests = collectManifests();
        MiuiStubRegistry.init(manifests);
        out.println("manifests: " + manifests.size() + ", stubs registered: "
                + MiuiStubRegistry.registeredStubs().size());

        out.println("lifecycle: " + appCompat("android.server.wm.cts") + " / " + appCompat("com.example.app"));
        out.println("window: " + windowDebug(0x80FF0000, "touch"));
        out.println("input: force VK state " + forceVkState(services, 2));
        android.widget.OverScrollerSplineOverScrollerStub scroller =
                MiuiStubRegistry.newInstance(android.widget.OverScrollerSplineOverScrollerStub.class);
        out.println("input: fling at 3000 px/s runs " + scroller.getFlingDuration(3000) + " ms over "
                + Math.round(scroller.getFlingDistance(3000)) + " px");
        out.println("graphics: skip downscale at 480dpi " + skipDownscale(context, 480)
                + ", at 640dpi " + skipDownscale(context, 640));
        out.println("media: A2DP codec 8 -> audio format " + a2dpCodecToAudioFormat(8));
        out.println("perf: long messages " + slowMessages(2500));
        out.println("stability: snapshot service calls " + dropSnapshots(context, services));
        out.println("system services: custom resolver? " + isCustomResolver("com.android.internal.app",
                "com.android.internal.app.ResolverActivity"));
        out.println("security: PIN length derivable " + canDerivePinLength());
        out.println("sensors: hover mode intercepts " + sensorEventIntercepted());
        out.println("scenario: assistant received " + notifyAssistant(context, 3, "com.example.app", 4242));
        out.println("telephony: LTE level at rsrp -95, rssi -70: " + lteLevel(-95, -70));
    }

    /** App and process lifecycle: whether app continuity is on for a package (CTS packages are excluded). */
    static String appCompat(String packageName) {
        ApplicationCompatUtilsStub stub = MiuiStubRegistry.get(ApplicationCompatUtilsStub.class);
        return packageName + (stub.isInCtsTest(packageName) ? " in CTS" : " not in CTS")
                + ", continuity " + stub.isContinuityEnabledCheckCTS(packageName);
    }

    /** Window: a colour decoded for window debugging, and whether a debug type is on. */
    static String windowDebug(int color, String debugType) {
        WmDebugSystemUiUtilStub stub = MiuiStubRegistry.get(WmDebugSystemUiUtilStub.class);
        return stub.analysisColor(color) + "; debug '" + debugType + "' "
                + stub.isDebugEnable(new String[] {debugType});
    }

    /** Input: the virtual-keyboard state that the force-VK service gives, asked once. */
    static int forceVkState(ServiceHost services, int serviceAnswer) {
        services.addService("MiuiForceVkService", new IMiuiForceVkService.Stub() {
            @Override
            public int shouldUseVk() {
                return serviceAnswer;
            }
        });
        return MiuiStubRegistry.newInstance(MiuiForceVkHelperStub.class).checkVkState();
    }

    /** Graphics: whether a bitmap of that density skips downscaling for this package. */
    static boolean skipDownscale(Context context, int density) {
        Settings.System.putString(context.getContentResolver(), "bitmap_scale_opt_pkg_list",
                "com.example.other," + context.getPackageName());
        ImageDecoderStub stub = MiuiStubRegistry.newInstance(ImageDecoderStub.class);
        stub.initDownscaleOpt(context, context.getPackageName());
        return stub.isNotNeedDownscale(density);
    }

    /** Media and audio: the audio format of a Bluetooth A2DP codec. */
    static int a2dpCodecToAudioFormat(int codec) {
        return MiuiStubRegistry.get(AudioSystemStub.class).bluetoothA2dpCodecToAudioFormatExtra(codec);
    }

    /** Performance: a message that runs that long is recorded among the long messages of the looper. */
    static List<String> slowMessages(long runMillis) {
        MessageMonitor monitor = MiuiStubRegistry.newInstance(MessageMonitor.class);
        monitor.enableMonitor(true);
        monitor.enableMonitorMessage(true);
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 7);
        MessageMonitor.MessageMonitorInfo info = MiuiStubRegistry.newInstance(MessageMonitor.MessageMonitorInfo.class);
        info.init(msg, 0);
        monitor.markDispatch(msg, info);
        SystemClock.sleep(runMillis);
        monitor.markFinish(msg, info);
        return monitor.getHistoryLongMessagesInfoInPeriod(SystemClock.uptimeMillis(), 60_000);
    }

    /** Stability: the memory snapshot hook asks the snapshot service to drop all snapshots. */
    static List<String> dropSnapshots(Context context, ServiceHost services) {
        // The snapshot manager looks its service up once per process, so the host publishes one service.
        services.addService("miui.snapshot.service", SNAPSHOT_SERVICE);
        synchronized (SNAPSHOT_CALLS) {
            int from = SNAPSHOT_CALLS.size();
            MiuiStubRegistry.get(MiuiSnapshotStub.class).dropSnapshotBack(context);
            return new ArrayList<>(SNAPSHOT_CALLS.subList(from, SNAPSHOT_CALLS.size()));
        }
    }

    private static final List<String> SNAPSHOT_CALLS = new ArrayList<>();
    private static final RecordingSnapshotService SNAPSHOT_SERVICE = new RecordingSnapshotService(SNAPSHOT_CALLS);

    /** System services: whether a resolved activity is the configured custom resolver. */
    static boolean isCustomResolver(String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        return MiuiStubRegistry.get(IntentForwarderActivityStub.class).isCustomResolverActivityResolveInfo(info);
    }

    /** Security: whether the lock screen can derive the PIN length. */
    static boolean canDerivePinLength() {
        return MiuiStubRegistry.get(MiuiPinControllerStub.class).canDerivePinLength();
    }

    /** Sensors: whether a sensor event is kept from its listener (hover mode). */
    static boolean sensorEventIntercepted() {
        android.hardware.Sensor sensor = newSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        android.hardware.SensorEvent event =
                new android.hardware.SensorEvent(sensor, 3, SystemClock.elapsedRealtimeNanos(), new float[] {0f, 0f, 9.8f});
        return MiuiStubRegistry.get(SystemSensorManagerStub.class)
                .dispatchSensorEventForParticipant(null, event, null);
    }

    private static android.hardware.Sensor newSensor(int type) {
        try {
            java.lang.reflect.Constructor<android.hardware.Sensor> c =
                    android.hardware.Sensor.class.getDeclaredConstructor();
            c.setAccessible(true);
            android.hardware.Sensor sensor = c.newInstance();
            java.lang.reflect.Field f = android.hardware.Sensor.class.getDeclaredField("mType");
            f.setAccessible(true);
            f.setInt(sensor, type);
            return sensor;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scenario and assistant: an app event reaches the smart app assistant service. */
    static List<String> notifyAssistant(Context context, int expType, String packageName, int pid) {
        List<String> received = new ArrayList<>();
        SmartAppAssistantManager manager = new SmartAppAssistantManager(new ISmartAppAssistant.Stub() {
            @Override
            public void notifySmartAppAssistant(int type, String pkg, int p) {
                received.add(type + ":" + pkg + ":" + p);
            }

            @Override
            public void notifySmartAppAssistantLeakInfo(String faultType, String pkg, long used, long threshold) {
                received.add(faultType + ":" + pkg + ":" + used + "/" + threshold);
            }
        });
        Context withService = new ContextWrapper(context) {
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
        MiuiStubRegistry.get(SmartAppAssistantStub.class).notifySmartAppAssistant(withService, expType, packageName, pid);
        return received;
    }

    /** Telephony (no impl of it is registered; the grading is called as the telephony stack calls it). */
    static int lteLevel(int rsrp, int rssi) {
        return MiuiCellSignalStrengthLte.updateLevel(null, null, rsrp, rssi);
    }

    /** A local snapshot service that records the calls it gets. */
    private static final class RecordingSnapshotService extends ISnapshotService.Stub {
        private final List<String> mCalls;

        RecordingSnapshotService(List<String> calls) {
            mCalls = calls;
        }

        private void record(String call) {
            mCalls.add(call);
        }

        @Override public void dropSnapshot1Back() { record("dropSnapshot1Back"); }
        @Override public void dropSnapshot2BackAll() { record("dropSnapshot2BackAll"); }
        @Override public void dropSnapshot2BackSystem() { record("dropSnapshot2BackSystem"); }
        @Override public void dropSnapshot2BackUser() { record("dropSnapshot2BackUser"); }
        @Override public void dropSnapshot2BackUser2() { record("dropSnapshot2BackUser2"); }
        @Override public void dropSnapshotBack() { record("dropSnapshotBack"); }
        @Override public void dropSnapshotBackAll() { record("dropSnapshotBackAll"); }
        @Override public void startSnapshot1Back() { record("startSnapshot1Back"); }
        @Override public void startSnapshot2BackAll() { record("startSnapshot2BackAll"); }
        @Override public void startSnapshot2BackSystem() { record("startSnapshot2BackSystem"); }
        @Override public void startSnapshot2BackUser() { record("startSnapshot2BackUser"); }
        @Override public void startSnapshot2BackUser2() { record("startSnapshot2BackUser2"); }
        @Override public void startSnapshotBack() { record("startSnapshotBack"); }
        @Override public boolean startSnapshot1BackonSpecialScene(long userFreeSize) {
            record("startSnapshot1BackonSpecialScene(" + userFreeSize + ")");
            return true;
        }
    }

    /** Prints the example's output; needs a running Android (use FrameworkHostExampleRun under Robolectric). */
    public static void main(String[] args) throws Exception {
        run(ActivityThread.currentApplication(), SERVICE_MANAGER, System.out);
    }
}
