/*
 * Keeps the current app's ApplicationInfo and package flags, and works out the font scale the app
 * should use. updateFontScale fills that info lazily from the current ActivityThread. It raises
 * the scale to the MiuiConfiguration value only for apps with large fonts enabled.
 */
package miui.util.font;

import android.app.ActivityThread;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.MiuiConfiguration;

public class FontScaleUtil {

    private static final String TAG = "FontScaleUtil";
    private static ApplicationInfo mApplicationInfo = null;
    public static String packageName = null;
    public static boolean isCtsBlockListPackage = false;
    public static boolean isSystemUIPackage = false;

    public static void initApplicationInfo(ApplicationInfo applicationInfo) {
        mApplicationInfo = applicationInfo;
        // A null argument clears mApplicationInfo but keeps packageName and both flags from any
        // earlier call.
        if (applicationInfo != null) {
            packageName = applicationInfo.packageName;
            isCtsBlockListPackage = "android.uirendering.cts".equals(packageName);
            isSystemUIPackage = "com.android.systemui".equals(packageName);
        }
    }

    public static float updateFontScale(Configuration config) {
        if (config == null) {
            return 1.f;
        }

        if (mApplicationInfo == null) {
            if (ActivityThread.currentActivityThread() != null &&
                    ActivityThread.currentActivityThread().getApplication() != null) {
                initApplicationInfo(ActivityThread.currentActivityThread().getApplication().getApplicationInfo());
            } else {
                // Nothing is cached on this path, so the next call tries the ActivityThread again.
                return config.fontScale;
            }
        }

        if (mApplicationInfo == null || !mApplicationInfo.getLargeFontEnabled()) {
            return config.fontScale;
        }

        float bigFont = MiuiConfiguration.getFontScale(config.uiMode & Configuration.UI_MODE_TYPE_MASK);
        // Writes into the caller's Configuration: with fontScale 1.0 and a reported 1.7, the
        // config now holds 1.7, while a scale of 1.5 or above is kept.
        if (bigFont > 1.5f && config.fontScale < 1.5f) {
            config.fontScale = bigFont;
        }
        return config.fontScale;
    }
}
