package com.miui.gallery.scanner.utils;

import android.content.Context;

import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.scanner.core.model.SaveParams;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;

/**
 * Puts a file that the gallery saved itself (a recovered or synced trash item, a secret file, a burst copy) into
 * the cloud table with the values that the caller gives, through the scanner.
 */
public class SaveToCloudUtil {

    private SaveToCloudUtil() {
    }

    public static ScanResult saveToCloudDB(Context context, SaveParams params) {
        return ScannerEngine.getInstance().saveFile(context, params);
    }
}
