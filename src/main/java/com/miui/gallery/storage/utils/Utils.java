package com.miui.gallery.storage.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.miui.gallery.GalleryApp;

import java.util.Collection;

/** Tells the system's media store about files that the gallery changed. */
public class Utils {

    private Utils() {
    }

    public static void triggerMediaScan(Context context, String path) {
        triggerMediaScan2(context, java.util.Collections.singletonList(path));
    }

    /** One scan request for all the paths. */
    public static void triggerMediaScan2(Context context, Collection<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        Context ctx = context != null ? context : GalleryApp.sGetAndroidContext();
        MediaScannerConnection.scanFile(ctx, paths.toArray(new String[0]), null, null);
    }
}
