/*
 * Wraps a Display to rewrite or report its size for letterboxed, embedded, flip-folded and auto-UI
 * cases. init must run first, because it uses DisplayProxy accessors to pull the display's
 * DisplayInfo and Resources that every other method reads. sandboxForLetterbox either rewrites the
 * sizes itself or hands off to the cutout stub's flip sandbox. getDisplayRealMetricsSize refreshes
 * the display info and fills metrics while holding a lock.
 */
package android.view;

import android.app.ActivityThread;
import android.app.WindowConfiguration;
import android.content.res.CompatibilityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;

public class DisplayStubImpl implements DisplayStub {
    private Display mDisplay;

    private DisplayInfo mDisplayInfo;
    private Resources mResources;

    public void init(Display display) {
        mDisplay = display;
        mDisplayInfo = (DisplayInfo) DisplayProxy.mDisplayInfo.get(mDisplay);
        mResources = (Resources) DisplayProxy.mResources.get(mDisplay);
    }

    /**
     * The system process is never sandboxed.
     */
    public void sandboxForLetterbox() {
        if (ActivityThread.isSystem()) {
            return;
        }
        // Letterboxed apps, except one specific package, see the configuration's window bounds as
        // the display size. An empty bounds rectangle leaves DisplayInfo untouched, and the flip
        // sandbox is not tried in that case.
        if (mResources != null && mResources.getConfiguration().windowConfiguration.extraWindowConfig != null
                && mResources.getConfiguration().windowConfiguration.extraWindowConfig.isLetterBoxed()
                && ActivityThread.currentOpPackageName() != null
                && !ActivityThread.currentOpPackageName().equals("com.miui.home")) {
            Rect maxBounds = mResources.getConfiguration().windowConfiguration.getBounds();
            if (maxBounds.isEmpty()) return;
            // sandbox for letterbox
            mDisplayInfo.logicalWidth = maxBounds.width();
            mDisplayInfo.logicalHeight = maxBounds.height();
            Rect appBounds = mResources.getConfiguration().windowConfiguration.getAppBounds();
            mDisplayInfo.appWidth = appBounds.width();
            mDisplayInfo.appHeight = appBounds.height();
        } else {
            DisplayCutoutStub.get().sandboxDisplayInfoForFlip(mDisplayInfo, mResources);
        }
    }

    /**
     * True for embedded activities or letterboxed windows, whichever holds.
     */
    public boolean miuiNoFlip() {
        if(ActivityThread.isEmbedded()) {
            return true;
        }
        return (mResources != null && mResources.getConfiguration().windowConfiguration.extraWindowConfig != null
            && mResources.getConfiguration().windowConfiguration.extraWindowConfig.isLetterBoxed());
    }

    /**
     * Max bounds are ignored for an embedded activity in multi-window mode, or for any letterboxed
     * window.
     */
    public boolean miuiIgnoreMaxBounds() {
        if (ActivityThread.isEmbedded() && mResources != null &&
                mResources.getConfiguration().windowConfiguration.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW) {
            return true;
        }
        if (mResources != null && mResources.getConfiguration().windowConfiguration.extraWindowConfig != null
                && mResources.getConfiguration().windowConfiguration.extraWindowConfig.isLetterBoxed()) {
            return true;
        }
        return false;
    }

    public void getDisplayRealMetricsSize(DisplayMetrics outMetrics) {
        synchronized (this) {
            // The rotation is captured before the refresh so the code can tell whether the refresh
            // itself changed it.
            final int oldRotation = mDisplayInfo.rotation;
            DisplayProxy.updateDisplayInfoLocked.invoke(mDisplay, new Object[0]);
            // DisplayInfo is re-read after the update, because the refresh may leave a different
            // object in the Display.
            mDisplayInfo = (DisplayInfo) DisplayProxy.mDisplayInfo.get(mDisplay);
            final boolean rotationChanged = oldRotation != mDisplayInfo.rotation;
            // Non-empty max bounds in the configuration take precedence; otherwise the plain
            // logical metrics are used.
            if (mResources != null && mResources.getConfiguration() != null
                    && !mResources.getConfiguration().windowConfiguration.getMaxBounds().isEmpty()) {
                mDisplayInfo.getMaxBoundsMetrics(outMetrics, CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO,
                        mResources.getConfiguration());
            } else {
                mDisplayInfo.getLogicalMetrics(outMetrics, CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO, null);
            }
            final int rotation = (Integer) DisplayProxy.getLocalRotation.invoke(mDisplay, new Object[0]);
            // Metrics are rotated only when the refresh changed the rotation and the local
            // rotation still differs from the display's.
            if (rotation != mDisplayInfo.rotation && rotationChanged) {
                DisplayProxy.adjustMetrics.invoke(mDisplay, new Object[]{outMetrics, mDisplayInfo.rotation, rotation});
            }
        }
    }

    /**
     * outSize is left as is unless automatic UI is enabled, in which case the manager may adjust
     * it for the current activity.
     */
    public void getRealSize(Point outSize) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().adjustSizeIfNeeded(outSize, ActivityThread.currentActivityName());
        }
    }

    /**
     * Both the owner package and the display name must match the fixed strings.
     */
    public boolean isUIAgentDisplay() {
        return "com.miui.voiceassist".equals(mDisplay.getOwnerPackageName())
            && "UIAgentVirtualDisplay".equals(mDisplay.getName());
    }

}
