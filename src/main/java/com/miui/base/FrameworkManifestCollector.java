/*
 * Fills a list supplied by the caller with one new instance of each imported manifest type, 48 in
 * all, through a single static method. The class keeps no state. Every call builds fresh objects
 * and appends them in the fixed order written here, so two calls on the same list add every type
 * twice.
 */
package com.miui.base;

import android.accounts.ChooseTypeAndAccountActivityImpl$$GeneratedMiuiImplManifest;
import android.app.SmartArtManagerImpl$$GeneratedMiuiImplManifest;
import android.app.ssru.ResourceBudgetManagerImpl$$GeneratedMiuiImplManifest;
import android.appcompat.ApplicationCompatUtilsImpl$$GeneratedMiuiImplManifest;
import android.database.DatabaseStubImpl$$GeneratedMiuiImplManifest;
import android.downscale.MiuiDownscaleImpl$$GeneratedMiuiImplManifest;
import android.graphics.MutableTypefaceBuilderStubImpl$$GeneratedMiuiImplManifest;
import android.hardware.SystemSensorManagerImpl$$GeneratedMiuiImplManifest;
import android.inputmethodservice.InputMethodServiceInjector$$GeneratedMiuiImplManifest;
import android.media.VideoBoxVppStubImpl$$GeneratedMiuiImplManifest;
import android.mtp.MiuiMtpDatabaseImpl$$GeneratedMiuiImplManifest;
import android.net.wifi.MiuiWifiRssiFiltering$$GeneratedMiuiImplManifest;
import android.permission.MutablePermissionControllerManagerImpl$$GeneratedMiuiImplManifest;
import android.sizecompat.MiuiAppSizeCompatModeImpl$$GeneratedMiuiImplManifest;
import android.smartappassistant.SmartAppAssistantImpl$$GeneratedMiuiImplManifest;
import android.speech.tts.TtsEnginesInjector$$GeneratedMiuiImplManifest;
import android.view.MediaViewStateChangeHandlerImpl$$GeneratedMiuiImplManifest;
import android.view.ViewForceDarkStateImpl$$GeneratedMiuiImplManifest;
import android.widget.ToastStubImpl$$GeneratedMiuiImplManifest;
import android.window.WmDebugSystemUiUtilStubImpl$$GeneratedMiuiImplManifest;

import com.android.internal.app.ResolverListImpl$$GeneratedMiuiImplManifest;
import com.android.internal.jank.JankMonitorImpl$$GeneratedMiuiImplManifest;
import com.android.internal.os.ZygoteConfigImpl$$GeneratedMiuiImplManifest;
import com.android.internal.os.ZygoteConnectionProcess$$GeneratedMiuiImplManifest;
import com.android.internal.pm.parsing.pkg.RustPackageImpl$$GeneratedMiuiImplManifest;
import com.android.internal.policy.TransitionAnimationStubImpl$$GeneratedMiuiImplManifest;
import com.android.server.wallpaper.WallpaperCropperImpl$$GeneratedMiuiImplManifest;
import com.miui.enterprise.Restrictions$$GeneratedMiuiImplManifest;
import com.miui.locksettings.MiuiPinControllerStubImpl$$GeneratedMiuiImplManifest;
import com.miui.misight.MiSightImpl$$GeneratedMiuiImplManifest;
import com.miui.xspace.XSpaceManagerImpl$$GeneratedMiuiImplManifest;
import com.xiaomi.aicollector.AICollectorManager$$GeneratedMiuiImplManifest;
import com.xiaomi.aiinput.AIInputTextStubImpl$$GeneratedMiuiImplManifest;
import com.xiaomi.freeform.MiuiFreeformImpl$$GeneratedMiuiImplManifest;
import com.xiaomi.mimotion.MimotionScrollOptimizerImpl$$GeneratedMiuiImplManifest;
import com.xiaomi.mirror.MiuiMirrorImpl$$GeneratedMiuiImplManifest;
import com.xiaomi.miuix.MiuiAstcModeStubImpl$$GeneratedMiuiImplManifest;
import com.xiaomi.screenprojection.MiuiScreenProjectionStubImpl$$GeneratedMiuiImplManifest;
import com.xiaomi.vkmode.MiuiForceVkHelperStubImpl$$GeneratedMiuiImplManifest;

import java.util.List;

import miui.content.res.IconCustomizerStubImpl$$GeneratedMiuiImplManifest;
import miui.defadapt.MiuiAppDefAdaptImpl$$GeneratedMiuiImplManifest;
import miui.freedrag.MiuiDragDropStubImpl$$GeneratedMiuiImplManifest;
import miui.scenariorecognition.ScenarioRecognitionManager$$GeneratedMiuiImplManifest;
import miui.smartpower.SmartPowerManager$$GeneratedMiuiImplManifest;
import miui.snapshot.SnapshotImpl$$GeneratedMiuiImplManifest;
import miui.stability.ScoutUtilsImpl$$GeneratedMiuiImplManifest;
import miui.turbosched.TurboSchedMonitorImpl$$GeneratedMiuiImplManifest;
import miui.util.GetCameraOccupierStubImpl$$GeneratedMiuiImplManifest;

/**
 * Has no fields, so callers reach it only through the static method below.
 */
public class FrameworkManifestCollector {
    /**
     * The raw list is neither cleared nor checked, so entries go after whatever it already holds.
     * A null list throws NullPointerException at the first add, and an unmodifiable list throws
     * UnsupportedOperationException. If any constructor throws, the instances added before it stay
     * in the list.
     */
    public static void collectManifests(List list) {
        // The adds follow the import blocks, package by package. Nothing discovers manifest types
        // at run time, so a new type needs both its import and its own add line here, or it is
        // never collected.
        list.add(new ChooseTypeAndAccountActivityImpl$$GeneratedMiuiImplManifest());
        list.add(new SmartArtManagerImpl$$GeneratedMiuiImplManifest());
        list.add(new ResourceBudgetManagerImpl$$GeneratedMiuiImplManifest());
        list.add(new ApplicationCompatUtilsImpl$$GeneratedMiuiImplManifest());
        list.add(new DatabaseStubImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiDownscaleImpl$$GeneratedMiuiImplManifest());
        list.add(new MutableTypefaceBuilderStubImpl$$GeneratedMiuiImplManifest());
        list.add(new SystemSensorManagerImpl$$GeneratedMiuiImplManifest());
        list.add(new InputMethodServiceInjector$$GeneratedMiuiImplManifest());
        list.add(new VideoBoxVppStubImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiMtpDatabaseImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiWifiRssiFiltering$$GeneratedMiuiImplManifest());
        list.add(new MutablePermissionControllerManagerImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiAppSizeCompatModeImpl$$GeneratedMiuiImplManifest());
        list.add(new SmartAppAssistantImpl$$GeneratedMiuiImplManifest());
        list.add(new TtsEnginesInjector$$GeneratedMiuiImplManifest());
        list.add(new MediaViewStateChangeHandlerImpl$$GeneratedMiuiImplManifest());
        list.add(new ViewForceDarkStateImpl$$GeneratedMiuiImplManifest());
        list.add(new ToastStubImpl$$GeneratedMiuiImplManifest());
        list.add(new WmDebugSystemUiUtilStubImpl$$GeneratedMiuiImplManifest());
        // The entries from the com.android.internal and com.android.server packages start here.
        // They come after the twenty android.* entries, so they sit at list indexes 20 to 26 of
        // what this call appends.
        list.add(new ResolverListImpl$$GeneratedMiuiImplManifest());
        list.add(new JankMonitorImpl$$GeneratedMiuiImplManifest());
        list.add(new ZygoteConfigImpl$$GeneratedMiuiImplManifest());
        list.add(new ZygoteConnectionProcess$$GeneratedMiuiImplManifest());
        list.add(new RustPackageImpl$$GeneratedMiuiImplManifest());
        list.add(new TransitionAnimationStubImpl$$GeneratedMiuiImplManifest());
        list.add(new WallpaperCropperImpl$$GeneratedMiuiImplManifest());
        list.add(new Restrictions$$GeneratedMiuiImplManifest());
        list.add(new MiuiPinControllerStubImpl$$GeneratedMiuiImplManifest());
        list.add(new MiSightImpl$$GeneratedMiuiImplManifest());
        list.add(new XSpaceManagerImpl$$GeneratedMiuiImplManifest());
        list.add(new AICollectorManager$$GeneratedMiuiImplManifest());
        list.add(new AIInputTextStubImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiFreeformImpl$$GeneratedMiuiImplManifest());
        list.add(new MimotionScrollOptimizerImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiMirrorImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiAstcModeStubImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiScreenProjectionStubImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiForceVkHelperStubImpl$$GeneratedMiuiImplManifest());
        // The last block, from the miui.* packages, fills the final nine positions this call
        // appends.
        list.add(new IconCustomizerStubImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiAppDefAdaptImpl$$GeneratedMiuiImplManifest());
        list.add(new MiuiDragDropStubImpl$$GeneratedMiuiImplManifest());
        list.add(new ScenarioRecognitionManager$$GeneratedMiuiImplManifest());
        list.add(new SmartPowerManager$$GeneratedMiuiImplManifest());
        list.add(new SnapshotImpl$$GeneratedMiuiImplManifest());
        list.add(new ScoutUtilsImpl$$GeneratedMiuiImplManifest());
        list.add(new TurboSchedMonitorImpl$$GeneratedMiuiImplManifest());
        // This is the final add. On a normal return the list has grown by exactly 48 entries. For
        // example, a list that held 3 items now holds 51, and this instance is at index 50.
        list.add(new GetCameraOccupierStubImpl$$GeneratedMiuiImplManifest());
    }
}
