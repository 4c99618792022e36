// Stand-in for the vendor UI SDK's miuix.autodensity.DensityConfigManager (no registry serves it): the
// SDK scales the display density per device; here the target density is the device's own.
package miuix.autodensity;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityConfigManager {
    private static final DensityConfigManager INSTANCE = new DensityConfigManager();

    public static DensityConfigManager getInstance() {
        return INSTANCE;
    }

    public DisplayMetrics getOriginConfig() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public DisplayMetrics getTargetConfig() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
