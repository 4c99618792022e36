package android.app;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's theme helper android.app.MiuiThemeHelper (vendor framework, which can't be
 * had): the member that the icon code calls. The vendor's system optimizations are on unless the system
 * property persist.sys.miui_optimization is false (the developer option that turns them off).
 */
public final class MiuiThemeHelper {
    private MiuiThemeHelper() {
    }

    public static boolean isMiuiOptimizationEnabled() {
        return SystemProperties.getBoolean("persist.sys.miui_optimization", true);
    }
}
