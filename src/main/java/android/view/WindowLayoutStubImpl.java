/*
 * Chooses a window's effective display cutout mode from its layout params, logging the relevant
 * fields when a persistent debug system property is set. Short-edges windows on a folded flip
 * device are forced to ALWAYS, as are windows marked to always display in the cutout that either
 * lay out in screen or run on a tablet with a side cutout; every other window keeps its requested
 * mode.
 */
package android.view;

import android.os.SystemProperties;
import android.util.Slog;

import miui.window.MiuiEmbeddingWindowStub;

public class WindowLayoutStubImpl implements WindowLayoutStub {

    private static final String TAG = "WindowLayoutStubImpl";
    private static final String MIUI_WINDOW_LAYOUT_DEBUG = "persist.sys.miui_window_layout_debug";

    /**
     * Read once at class initialization from the debug property, defaulting to false.
     */
    public static boolean IS_DEBUG = SystemProperties.getBoolean(MIUI_WINDOW_LAYOUT_DEBUG, false);

    public int getLayoutInDisplayCutoutMode(WindowManager.LayoutParams attrs) {
        if (attrs == null) {
            // Null params give 0, the platform's default cutout mode value.
            return 0;
        } else {
            if (IS_DEBUG) {
                Slog.d(TAG,
                    new StringBuilder()
                    .append("packageName=").append(attrs.packageName).append("\n")
                    .append("title=").append(attrs.getTitle()).append("\n")
                    .append("miuiAlwaysDisplayInCutout=").append(attrs.miuiAlwaysDisplayInCutout).append("\n")
                    .append("layoutInDisplayCutoutMode=").append(attrs.layoutInDisplayCutoutMode).append("\n")
                    .append("FLAG_LAYOUT_IN_SCREEN?=").append((attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) == WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN).append("\n")
                    .append("FLAG_LAYOUT_FULLSCREEN?=").append((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN).toString()
                );
            }

            // Checked first, so a folded flip device upgrades short-edges windows even when the
            // always-in-cutout flag is not set.
            if (DisplayCutoutStub.get().isFlipFolded()
                    && attrs.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }

            boolean inCutout = MiuiEmbeddingWindowStub.IS_TABLET_WITH_SIDE_CUTOUT;
            // Example: a device without side cutout and flags lacking FLAG_LAYOUT_IN_SCREEN leaves
            // inCutout false, so the requested mode is returned even when
            // miuiAlwaysDisplayInCutout is set.
            if (!inCutout) inCutout = (attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) == WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            if (inCutout && attrs.miuiAlwaysDisplayInCutout) {
                return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            } else {
                return attrs.layoutInDisplayCutoutMode;
            }
        }
    }
}
