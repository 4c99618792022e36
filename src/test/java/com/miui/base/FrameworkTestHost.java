/*
 * Supplies the three things FrameworkJobsTest's setUp and tests need: system properties, the
 * manifest list, and a way to publish system services. collectManifests builds the list handed to
 * MiuiStubRegistry.init; it holds an instance of each named manifest class that loads, followed by
 * one manifest written here that registers providers itself. setUpDevice must run before the
 * registry is initialised. addService publishes a binder in Robolectric's ServiceManager table
 * under a name; it must run before the impl that looks that name up is created.
 */
package com.miui.base;

import android.os.IInterface;
import android.os.SystemProperties;
import android.os.perfdebug.MessageMonitorImpl$MessageMonitorInfoImpl$Provider;
import android.os.perfdebug.MessageMonitorImpl$Provider;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the framework extensions in the tests, as the vendor's framework plays it on a device: the
 * manifests that FrameworkManifestCollector lists (the collector is out of the build, so each listed manifest that
 * is in the build is loaded by name), the providers whose manifest is out of the build under the stub names that
 * the manifest gives them, the device's system properties, and the system services that the impls look up.
 */
public final class FrameworkTestHost {
    /**
     * Binary class names with $$, as Class.forName needs them.
     */
    private static final String[] COLLECTOR_MANIFESTS = {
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
     * Static members only; no instances are made.
     */
    private FrameworkTestHost() {
    }

    /** The manifests as the host collects them, with the providers of the manifests that are out of the build. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<MiuiStubRegistry.ImplProviderManifest> collectManifests() throws ReflectiveOperationException {
        // A raw list, because it holds reflectively created objects next to a method reference.
        // Nothing here checks that each loaded object is an ImplProviderManifest.
        List manifests = new ArrayList();
        for (String name : COLLECTOR_MANIFESTS) {
            try {
                // Each manifest needs a no-argument constructor. Only a class that is absent is
                // skipped; any other reflective failure propagates and fails setUp.
                manifests.add(Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException manifestOutOfBuild) {
                // see the README's left-out list
            }
        }
        // Always appended, last. The cast turns the method reference into a manifest whose one
        // method fills the map it is given.
        manifests.add((MiuiStubRegistry.ImplProviderManifest) FrameworkTestHost::providersOfManifestsOutOfBuild);
        return manifests;
    }

    /**
     * Keys are the stubs' binary names, so a nested stub uses the $ form that Class.getName gives.
     * The comment above each group names the manifest that would register those providers.
     */
    private static void providersOfManifestsOutOfBuild(Map<String, MiuiStubRegistry.ImplProvider<?>> out) {
        // JankMonitorImpl$$GeneratedMiuiImplManifest
        out.put("android.os.perfdebug.MessageMonitor", new MessageMonitorImpl$Provider());
        out.put("android.os.perfdebug.MessageMonitor$MessageMonitorInfo",
                new MessageMonitorImpl$MessageMonitorInfoImpl$Provider());
        // MutableTypefaceBuilderStubImpl$$GeneratedMiuiImplManifest
        out.put("android.graphics.ImageDecoderStub", new android.graphics.ImageDecoderImpl$Provider());
        // VideoBoxVppStubImpl$$GeneratedMiuiImplManifest
        out.put("android.media.AudioSystemStub", new android.media.AudioSystemStubImpl$Provider());
        // ToastStubImpl$$GeneratedMiuiImplManifest
        out.put("android.widget.OverScrollerSplineOverScrollerStub",
                new android.widget.OverScrollerSplineOverScrollerStubImpl$Provider());
        // GetCameraOccupierStubImpl$$GeneratedMiuiImplManifest
        out.put("android.provider.SettingsStub", new android.provider.SettingsImpl$Provider());
    }

    /** Sets the device's system properties that the impls read; before the registry hands them out. */
    public static void setUpDevice() {
        // A comma-separated list of debug types that the window-debug test checks names against.
        SystemProperties.set("persist.sys.wm_debug.systemui", "anim,touch");
        SystemProperties.set("persist.sys.bitmap_scale_opt_enable", "true");
        SystemProperties.set("persist.sys.perf_supervision", "true");
    }

    /** Publishes a system service where ServiceManager.getService finds it (Robolectric's service table). */
    @SuppressWarnings("unchecked")
    public static void addService(String name, IInterface service) {
        // Callers pass an anonymous subclass of an AIDL Stub, whose superclass implements the
        // service interface that extends IInterface. If more than one interface matches, the last
        // one wins. If the object is a Stub itself and not a subclass, the search starts one level
        // too high and type stays null.
        Class<? extends IInterface> type = null;
        for (Class<?> c : service.getClass().getSuperclass().getInterfaces()) {
            if (IInterface.class.isAssignableFrom(c)) {
                type = (Class<? extends IInterface>) c;
            }
        }
        // Registered under the name, so ServiceManager.getService(name) returns this binder.
        ShadowServiceManager.addBinderService(name, type, service);
    }
}
