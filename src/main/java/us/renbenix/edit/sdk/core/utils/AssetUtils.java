package us.renbenix.edit.sdk.core.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Asset helpers of the edit SDK. */
public class AssetUtils {

    /** Copies the asset at assetPath over target. */
    public static void copyAsset(Context context, String assetPath, File target) throws IOException {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
