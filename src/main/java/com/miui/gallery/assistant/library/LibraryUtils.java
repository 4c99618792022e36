package com.miui.gallery.assistant.library;

import android.content.Context;
import android.os.Build;

import com.miui.gallery.domain.LibraryStrategyUtils;

import java.io.File;
import java.util.Locale;

/**
 * Where the downloaded algorithm libraries live.
 */
public class LibraryUtils {
    private LibraryUtils() {
    }

    /**
     * The app's private folder of downloaded libraries.
     */
    public static String getLibraryDirPath(Context context) {
        return new File(context.getFilesDir(), "libraries").getAbsolutePath();
    }

    /**
     * The chip family whose build of the algorithm modules fits this device: a MediaTek chip, or the Snapdragon
     * platforms by their model (SM7350, SM8450, SM8550, SM8650); any other chip takes the default build.
     */
    public static AlgorithmStrategy.ModuleType getModuleType() {
        if (LibraryStrategyUtils.isMtk()) {
            return AlgorithmStrategy.ModuleType.TYPE_MTK;
        }
        String model = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.HARDWARE;
        model = model == null ? "" : model.toUpperCase(Locale.US);
        if (model.contains("SM7350")) {
            return AlgorithmStrategy.ModuleType.TYPE_7350;
        } else if (model.contains("SM8450")) {
            return AlgorithmStrategy.ModuleType.TYPE_8450;
        } else if (model.contains("SM8550")) {
            return AlgorithmStrategy.ModuleType.TYPE_8550;
        } else if (model.contains("SM8650")) {
            return AlgorithmStrategy.ModuleType.TYPE_8650;
        }
        return AlgorithmStrategy.ModuleType.TYPE_DEFAULT;
    }
}
