// Stand-in for the vendor UI SDK's miuix.os.DeviceHelper (no registry serves it): device-form queries.
package miuix.os;

import android.content.Context;
import android.content.res.Resources;

public class DeviceHelper {
    /** True on the inner (main) screen of a foldable; a plain device has only that screen. */
    public static boolean isInternalScreen(Context context) {
        return true;
    }

    /** True on a tablet: a device whose screen's shorter side is at least 600dp. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The device's form: 2 for a tablet (see {@link #isTablet()}), 1 for a phone; no foldable is recognised. */
    public static int detectType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /** True on a foldable device; a plain device (and the Robolectric host) is not one. */
    public static boolean isFoldable() {
        return false;
    }

    /** True while a foldable shows its wide inner screen; never on a device that is not foldable. */
    public static boolean isWideScreen(Context context) {
        return isFoldable() && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
