/*
 * Decides whether the MIUI layout engine is on for the current process by combining a
 * Global/System setting with a per-package exemption list. recordApplication reads the setting on
 * a new background thread, updateLayoutEngine reads it on the caller's thread, and
 * isMiuiLayoutEngineEnabled resolves the package name and caches the exemption result.
 */
package miui.util.font;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import miui.util.TypefaceUtils;

public class LayoutEngineUtils {
    public static final String KEY_LAYOUT_ENGINE = "miui_layout_engine";
    /**
     * Volatile because the background thread started by recordApplication writes it; it stays true
     * until a read succeeds.
     */
    private static volatile boolean sEngineSetting = true;
    private static boolean sEngineAllowed = true;
    private static String sPackageName = null;
    /**
     * Packages in this list get the engine disabled whatever the setting says.
     */
    private static final List<String> EXEMPT_APPS = new ArrayList<String>() {
        { add("com.tencent.mm");
          add("com.tencent.qqsports");
          add("com.tencent.mtt");
          add("com.immomo.momo"); }
    };

    public static synchronized void recordApplication(Application application) {
        try {
            new Thread(() -> { readSettings(application.getBaseContext()); }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void updateLayoutEngine() {
        readSettings(TypefaceUtils.getContext());
    }

    public static synchronized boolean isMiuiLayoutEngineEnabled() {
        // If the package name is still unknown (null), the process is allowed and the lookup is
        // retried on the next call.
        if (sPackageName == null) {
            sPackageName = ActivityThread.currentPackageName();
            sEngineAllowed = !EXEMPT_APPS.contains(sPackageName) || sPackageName == null;
        }
        return sEngineSetting && sEngineAllowed;
    }

    private static void readSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            // The Global value is read first, with -1 meaning absent, then the System value with a
            // default of 1. Any nonzero value enables the engine, and an exception keeps the
            // previous value.
            int layoutEngineSettings = Settings.Global.getInt(
                    context.getContentResolver(), KEY_LAYOUT_ENGINE, -1);
            if (layoutEngineSettings < 0) {
                layoutEngineSettings = Settings.System.getInt(
                        context.getContentResolver(), KEY_LAYOUT_ENGINE, 1);
            }
            sEngineSetting = layoutEngineSettings != 0;
        } catch (Exception ignore) {
        }
    }
}
