package com.lanlaza.nexeditorsdk;

import android.content.Context;

import com.lanlaza.kminternal.kinemaster.config.EditorGlobal;
import com.lanlaza.kminternal.kinemaster.kmpackage.EffectPackageManager;
import com.lanlaza.kminternal.kinemaster.kmpackage.PackageType;

import java.io.File;

/** The SDK's app-wide settings: its folder, the aspect ratio mode and the effect load listener. */
public class nexApplicationConfig {
    /** 16:9 */
    public static final int kAspectRatio_Mode_16v9 = 1;
    /** 1:1 */
    public static final int kAspectRatio_Mode_1v1 = 2;
    /** 9:16 */
    public static final int kAspectRatio_Mode_9v16 = 3;

    /** Told as the effect packages load. */
    public interface LoadListener {
        void onEffectPriorityLoadComplete();

        void onEffectLoadComplete();

        void onEffectLoad(String packageId, int count);
    }

    static LoadListener sLoadListener;
    private static int sAspectRatioMode = kAspectRatio_Mode_16v9;

    private nexApplicationConfig() {
    }

    /** Sets up the SDK's folder under the app's files. */
    public static void init(Context context) {
        EditorGlobal.init(context);
    }

    public static void setEffectLoadListener(LoadListener listener) {
        sLoadListener = listener;
    }

    public static int getAspectRatioMode() {
        return sAspectRatioMode;
    }

    public static void setAspectRatioMode(int mode) {
        sAspectRatioMode = mode;
    }

    /** The package folders: "plugin/priority" (loaded first) and "plugin/effect" of the SDK's folder. */
    static File[] getEffectPackageFolders() {
        File plugin = new File(EditorGlobal.f(), "plugin");
        return new File[]{new File(plugin, "priority"), new File(plugin, "effect")};
    }

    /** A manager of every effect and transition package of the SDK's folders, reporting to the listener. */
    static EffectPackageManager createEffectPackageManager() {
        return new EffectPackageManager(getEffectPackageFolders(),
                new PackageType[]{PackageType.EFFECT, PackageType.TRANSITION},
                new AcceptAllFilter(), new EffectLoadListenerAdapter());
    }
}
