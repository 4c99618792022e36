package miuix.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the vendor UI SDK's window state: whether the window fills the screen (mode 0) or shares it in
 * multi-window (mode 1), from the activity of the context, and its size in dp.
 */
public class EnvStateManager {

    /** The window's state. */
    public static class WindowInfo extends WindowBaseInfo {
    }

    private EnvStateManager() {
    }

    public static WindowInfo getWindowInfo(Context context) {
        WindowInfo info = new WindowInfo();
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        info.windowMode = c instanceof Activity && ((Activity) c).isInMultiWindowMode() ? 1 : 0;
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        info.windowSizeDp.set(configuration.screenWidthDp, configuration.screenHeightDp);
        return info;
    }

    /** The shorter side of the screen the window is on, in dp. */
    public static int getSmallestScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }
}
