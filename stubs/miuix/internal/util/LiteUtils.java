package miuix.internal.util;

import android.app.ActivityManager;
import android.content.Context;

import com.miui.gallery.GalleryApp;

/**
 * Stand-in for the vendor UI SDK's device class check: the "lite" strategy (no costly effects) is taken on a
 * low-RAM device.
 */
public class LiteUtils {
    private LiteUtils() {
    }

    public static boolean isCommonLiteStrategy() {
        Context context = GalleryApp.sGetAndroidContext();
        ActivityManager am = context != null ? context.getSystemService(ActivityManager.class) : null;
        return am != null && am.isLowRamDevice();
    }
}
