/*
 * Fills a caller-supplied map in one call, pairing the fully qualified name of each of many
 * framework hook interfaces with a new provider object for its implementation.
 * collectImplProviders writes only into outTargets and keeps no state of its own, and the new
 * expressions create fresh provider instances on every call. Keys are plain strings, so nothing
 * but this table ties a key to its provider class. Providers come from android.app,
 * android.content, android.graphics, android.os, android.provider, android.util, android.view,
 * android.webkit, android.window and com.android.internal packages, plus one from this class's own
 * package.
 */
package miui.util;

import android.app.ActivityImpl$Provider;
import android.app.ActivityManagerStubImpl$Provider;
import android.app.ActivityThreadImpl$Provider;
import android.app.ActivityTransitionCoordinatorImpl$Provider;
import android.app.AppOpsManagerStubImpl$Provider;
import android.app.ApplicationImpl$Provider;
import android.app.DownloadManagerImpl$Provider;
import android.app.DownloadManagerImpl$QueryStub$Provider;
import android.app.DownloadManagerImpl$RequestStub$Provider;
import android.app.InstrumentationStubImpl$Provider;
import android.app.MiuiFrameworkImpl$Provider;
import android.app.SystemServiceRegistryImpl$Provider;
import android.app.TaskSnapshotHelperImpl$Provider;
import android.app.WallpaperColorsStubImpl$Provider;
import android.app.WallpaperManagerImpl$Provider;
import android.content.pm.PackageManagerImpl$Provider;
import android.content.pm.PackageParserImpl$Provider;
import android.content.res.AssetManagerImpl$Provider;
import android.content.res.ResourcesStubImpl$Provider;
import android.graphics.CanvasStubImpl$MutableCanvasStubImpl$Provider;
import android.graphics.CanvasStubImpl$Provider;
import android.graphics.PathStubImpl$Provider;
import android.os.BaseBundleMonitorImpl$Provider;
import android.os.BinderAllocationTracker$Provider;
import android.os.BinderProxyLogStubImpl$Provider;
import android.os.CombinedVibrationStubImpl$Provider;
import android.os.ProcessImpl$Provider;
import android.os.VibrationEffectStubImpl$Provider;
import android.os.VibratorStubImpl$Provider;
import android.provider.SettingsImpl$Provider;
import android.util.FeatureFlagUtilsStubImpl$Provider;
import android.util.HapticFeedbackUtilStubImpl$Provider;
import android.util.apk.ApkSignatureVerifierStubImpl$Provider;
import android.view.AttentionViewValueChangedStubImpl$Provider;
import android.view.BackFocusKeeperStubImpl$Provider;
import android.view.ChoreographerInjectorStubImpl$Provider;
import android.view.DisplayCutoutStubImpl$Provider;
import android.view.DisplayInfoImpl$Provider;
import android.view.DisplayStubImpl$Provider;
import android.view.FlingPromotionImpl$Provider;
import android.view.FloatingWindowInternalImpl$Provider;
import android.view.HandWritingAllyKeyboardTypeStubImpl$Provider;
import android.view.HandWritingStubImpl$Provider;
import android.view.HandwritingInitiatorStubImpl$Provider;
import android.view.InputEventManagerImpl$Provider;
import android.view.KeyboardShortcutInfoStubImpl$Provider;
import android.view.LetterboxScrollProcessorStubImpl$Provider;
import android.view.MimotionManagerImpl$Provider;
import android.view.PreRenderScrollOptimizerImpl$Provider;
import android.view.PreRenderScrollOptimizerImpl$ScrollerStateInfoImpl$Provider;
import android.view.SurfaceControlRegistryStubImpl$Provider;
import android.view.TextureViewStubImpl$ChoreographerInfoStubImpl$Provider;
import android.view.TextureViewStubImpl$Provider;
import android.view.VelocityTrackerStubImpl$Provider;
import android.view.ViewGroupImpl$Provider;
import android.view.ViewRootImplStubImpl$MutableViewRootImplStubImpl$Provider;
import android.view.ViewRootImplStubImpl$Provider;
import android.view.ViewScrollStubImpl$Provider;
import android.view.ViewStubImpl$MutableViewStubImpl$Provider;
import android.view.ViewStubImpl$Provider;
import android.view.VsyncRateControllerStubImpl$Provider;
import android.view.WindowLayoutStubImpl$Provider;
import android.view.WindowManagerGlobalStubImpl$Provider;
import android.view.WindowStubImpl$Provider;
import android.view.accessibility.AccessibilityNodeInfoStubImpl$Provider;
import android.view.animation.AnimationUtilsImpl$Provider;
import android.view.inputmethod.InputMethodManagerStubImpl$Provider;
import android.webkit.WebViewImpl$Provider;
import android.window.TransitionInfoStubImpl$MiuiChangeImpl$Provider;
import android.window.TransitionInfoStubImpl$Provider;
import android.window.WindowManagerStubImpl$Provider;

import com.android.internal.accessibility.AccessibilityShortcutStubImpl$Provider;
import com.android.internal.app.LocalePickerStubImpl$Provider;
import com.android.internal.app.SuspendedAppActivityStubImpl$Provider;
import com.android.internal.graphics.drawable.BackgroundBlurDrawableImpl$Provider;
import com.android.internal.os.ProcessCpuTrackerImpl$Provider;
import com.android.internal.os.ZygoteInitImpl$Provider;
import com.android.internal.os.ZygoteProcessImpl$Provider;
import com.android.internal.util.ScreenshotHelperStubImpl$Provider;
import com.miui.base.MiuiStubRegistry;

import java.util.Map;

/**
 * Despite the class name, this manifest fills entries for a long list of interfaces; the
 * GetCameraOccupierStub entry is only one of them.
 */
public final class GetCameraOccupierStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
   /**
    * Only adds to outTargets and never reads or clears it. Entries the caller already holds stay
    * unless a key here is equal, in which case Map.put replaces that value. A null map makes the
    * first put throw NullPointerException.
    */
   public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outTargets) {
      // Most entries follow one pattern: a key ending in Stub, paired with a provider from the
      // same package whose class name ends in Impl or StubImpl. Here
      // android.view.InputEventManagerStub pairs with InputEventManagerImpl$Provider.
      outTargets.put("android.view.InputEventManagerStub", new InputEventManagerImpl$Provider());
      outTargets.put("android.content.res.AssetManagerStub", new AssetManagerImpl$Provider());
      outTargets.put("com.android.internal.accessibility.AccessibilityShortcutStub", new AccessibilityShortcutStubImpl$Provider());
      outTargets.put("android.view.ViewRootImplStub", new ViewRootImplStubImpl$Provider());
      outTargets.put("android.util.apk.ApkSignatureVerifierStub", new ApkSignatureVerifierStubImpl$Provider());
      outTargets.put("android.util.HapticFeedbackUtilStub", new HapticFeedbackUtilStubImpl$Provider());
      // The key says BaseBundleMonitorStub while the provider class is BaseBundleMonitorImpl, so
      // the two names share only their prefix.
      outTargets.put("android.os.BaseBundleMonitorStub", new BaseBundleMonitorImpl$Provider());
      outTargets.put("android.view.WindowManagerGlobalStub", new WindowManagerGlobalStubImpl$Provider());
      // A key containing $ names a nested interface in binary-name form.
      // DownloadManagerStub$RequestStub pairs with the provider nested in DownloadManagerImpl; the
      // outer DownloadManagerStub and its QueryStub get separate entries at the end of the method.
      outTargets.put("android.app.DownloadManagerStub$RequestStub", new DownloadManagerImpl$RequestStub$Provider());
      // The key's package is miui.utils, while this manifest sits in miui.util.
      // GetCameraOccupierStubImpl$Provider is used without an import, so it resolves from this
      // class's own package.
      outTargets.put("miui.utils.GetCameraOccupierStub", new GetCameraOccupierStubImpl$Provider());
      outTargets.put("android.content.res.ResourcesStub", new ResourcesStubImpl$Provider());
      outTargets.put("android.app.SystemServiceRegistryStub", new SystemServiceRegistryImpl$Provider());
      outTargets.put("android.view.SurfaceControlRegistryStub", new SurfaceControlRegistryStubImpl$Provider());
      outTargets.put("android.app.ActivityTransitionCoordinatorStub", new ActivityTransitionCoordinatorImpl$Provider());
      outTargets.put("android.app.TaskSnapshotHelperStub", new TaskSnapshotHelperImpl$Provider());
      // ActivityThreadStub maps to ActivityThreadImpl, dropping Stub from the provider name, the
      // same shape used for ActivityStub, ApplicationStub and SystemServiceRegistryStub.
      outTargets.put("android.app.ActivityThreadStub", new ActivityThreadImpl$Provider());
      outTargets.put("android.content.pm.PackageManagerStub", new PackageManagerImpl$Provider());
      outTargets.put("android.view.WindowLayoutStub", new WindowLayoutStubImpl$Provider());
      outTargets.put("android.app.ActivityManagerStub", new ActivityManagerStubImpl$Provider());
      outTargets.put("android.view.FloatingWindowInternalStub", new FloatingWindowInternalImpl$Provider());
      outTargets.put("com.android.internal.app.LocalePickerStub", new LocalePickerStubImpl$Provider());
      outTargets.put("android.util.FeatureFlagUtilsStub", new FeatureFlagUtilsStubImpl$Provider());
      outTargets.put("com.android.internal.app.SuspendedAppActivityStub", new SuspendedAppActivityStubImpl$Provider());
      // Key and provider names differ completely here: android.os.BinderStub is served by
      // BinderAllocationTracker$Provider. Searching for a BinderStubImpl class finds nothing.
      outTargets.put("android.os.BinderStub", new BinderAllocationTracker$Provider());
      outTargets.put("android.view.HandWritingStub", new HandWritingStubImpl$Provider());
      outTargets.put("android.view.PreRenderScrollOptimizerStub", new PreRenderScrollOptimizerImpl$Provider());
      outTargets.put("android.app.WallpaperColorsStub", new WallpaperColorsStubImpl$Provider());
      outTargets.put("android.view.KeyboardShortcutInfoStub", new KeyboardShortcutInfoStubImpl$Provider());
      outTargets.put("android.view.ViewGroupStub", new ViewGroupImpl$Provider());
      // The IViewStub keys are served by ViewStubImpl providers. The mutable nested variant and
      // the outer stub, put a few lines later, each get their own provider object.
      outTargets.put("android.view.IViewStub$MutableIViewStub", new ViewStubImpl$MutableViewStubImpl$Provider());
      outTargets.put("android.window.WindowManagerStub", new WindowManagerStubImpl$Provider());
      outTargets.put("android.window.TransitionInfoStub", new TransitionInfoStubImpl$Provider());
      outTargets.put("android.app.MiuiFrameworkStub", new MiuiFrameworkImpl$Provider());
      outTargets.put("android.view.IViewStub", new ViewStubImpl$Provider());
      outTargets.put("com.android.internal.os.ZygoteInitStub", new ZygoteInitImpl$Provider());
      outTargets.put("android.app.AppOpsManagerStub", new AppOpsManagerStubImpl$Provider());
      // CanvasStub and its nested CanvasStub$MutableCanvasStub are two distinct keys with two
      // distinct providers, both from CanvasStubImpl. Filling one does not fill the other.
      outTargets.put("android.graphics.CanvasStub", new CanvasStubImpl$Provider());
      outTargets.put("android.view.VsyncRateControllerStub", new VsyncRateControllerStubImpl$Provider());
      // android.webkit.WebViewStub pairs with WebViewImpl$Provider, which is imported from
      // android.webkit, the same package as the key.
      outTargets.put("android.webkit.WebViewStub", new WebViewImpl$Provider());
      outTargets.put("com.android.internal.graphics.drawable.BackgroundBlurDrawableStub", new BackgroundBlurDrawableImpl$Provider());
      outTargets.put("android.view.DisplayStub", new DisplayStubImpl$Provider());
      outTargets.put("android.graphics.CanvasStub$MutableCanvasStub", new CanvasStubImpl$MutableCanvasStubImpl$Provider());
      outTargets.put("android.app.ActivityStub", new ActivityImpl$Provider());
      outTargets.put("android.os.CombinedVibrationStub", new CombinedVibrationStubImpl$Provider());
      outTargets.put("android.os.BinderProxyLogStub", new BinderProxyLogStubImpl$Provider());
      outTargets.put("android.graphics.PathStub", new PathStubImpl$Provider());
      outTargets.put("android.content.pm.PackageParserStub", new PackageParserImpl$Provider());
      // The outer TextureViewStub is registered here, and its nested ChoreographerInfoStub gets a
      // separate entry further down. Each of the two keys needs its own line.
      outTargets.put("android.view.TextureViewStub", new TextureViewStubImpl$Provider());
      outTargets.put("android.view.BackFocusKeeperStub", new BackFocusKeeperStubImpl$Provider());
      outTargets.put("android.view.MimotionManagerStub", new MimotionManagerImpl$Provider());
      outTargets.put("android.view.DisplayInfoStub", new DisplayInfoImpl$Provider());
      outTargets.put("android.view.ViewScrollStub", new ViewScrollStubImpl$Provider());
      outTargets.put("android.app.InstrumentationStub", new InstrumentationStubImpl$Provider());
      // ProcessStub in android.os pairs with ProcessImpl$Provider from the same package, following
      // the Impl naming rather than StubImpl.
      outTargets.put("android.os.ProcessStub", new ProcessImpl$Provider());
      outTargets.put("android.app.ApplicationStub", new ApplicationImpl$Provider());
      outTargets.put("android.view.DisplayCutoutStub", new DisplayCutoutStubImpl$Provider());
      outTargets.put("android.view.accessibility.AccessibilityNodeInfoStub", new AccessibilityNodeInfoStubImpl$Provider());
      outTargets.put("android.view.FlingPromotionStub", new FlingPromotionImpl$Provider());
      outTargets.put("android.view.LetterboxScrollProcessorStub", new LetterboxScrollProcessorStubImpl$Provider());
      outTargets.put("android.view.animation.AnimationUtilsStub", new AnimationUtilsImpl$Provider());
      outTargets.put("android.view.HandWritingAllyKeyboardTypeStub", new HandWritingAllyKeyboardTypeStubImpl$Provider());
      outTargets.put("android.view.HandwritingInitiatorStub", new HandwritingInitiatorStubImpl$Provider());
      outTargets.put("android.app.WallpaperManagerStub", new WallpaperManagerImpl$Provider());
      // A nested interface key again. The provider class sits nested inside TextureViewStubImpl,
      // matching how the key nests ChoreographerInfoStub inside TextureViewStub.
      outTargets.put("android.view.TextureViewStub$ChoreographerInfoStub", new TextureViewStubImpl$ChoreographerInfoStubImpl$Provider());
      // The mutable ViewRootImpl variant gets its own provider, apart from the plain
      // ViewRootImplStub entry near the top of the method.
      outTargets.put("android.view.ViewRootImplStub$MutableViewRootImplStub", new ViewRootImplStubImpl$MutableViewRootImplStubImpl$Provider());
      outTargets.put("com.android.internal.util.ScreenshotHelperStub", new ScreenshotHelperStubImpl$Provider());
      outTargets.put("android.provider.SettingsStub", new SettingsImpl$Provider());
      outTargets.put("android.os.VibratorStub", new VibratorStubImpl$Provider());
      outTargets.put("com.android.internal.os.ProcessCpuTrackerStub", new ProcessCpuTrackerImpl$Provider());
      outTargets.put("android.view.WindowStub", new WindowStubImpl$Provider());
      outTargets.put("android.os.VibrationEffectStub", new VibrationEffectStubImpl$Provider());
      // The nested ScrollerStateInfoStub key pairs with a provider nested in
      // PreRenderScrollOptimizerImpl, not in a class ending in StubImpl.
      outTargets.put("android.view.PreRenderScrollOptimizerStub$ScrollerStateInfoStub", new PreRenderScrollOptimizerImpl$ScrollerStateInfoImpl$Provider());
      outTargets.put("com.android.internal.os.ZygoteProcessStub", new ZygoteProcessImpl$Provider());
      // The key places ChoreographerInjectorStub in android.view.animation, while the imported
      // ChoreographerInjectorStubImpl$Provider comes from android.view. Package names in keys are
      // not derived from provider imports.
      outTargets.put("android.view.animation.ChoreographerInjectorStub", new ChoreographerInjectorStubImpl$Provider());
      // The nested MiuiChange key drops the Stub suffix, and its provider is MiuiChangeImpl nested
      // inside TransitionInfoStubImpl.
      outTargets.put("android.window.TransitionInfoStub$MiuiChange", new TransitionInfoStubImpl$MiuiChangeImpl$Provider());
      outTargets.put("android.view.VelocityTrackerStub", new VelocityTrackerStubImpl$Provider());
      outTargets.put("android.view.AttentionViewValueChangedStub", new AttentionViewValueChangedStubImpl$Provider());
      outTargets.put("android.view.inputmethod.InputMethodManagerStub", new InputMethodManagerStubImpl$Provider());
      // Entries are not grouped by package or name. Put order matters only if two keys were equal,
      // since the later put would replace the earlier value.
      outTargets.put("android.app.DownloadManagerStub", new DownloadManagerImpl$Provider());
      outTargets.put("android.app.DownloadManagerStub$QueryStub", new DownloadManagerImpl$QueryStub$Provider());
   }
}
