/*
 * Stand-in for the media editor app's client utilities (com.miui.mediaeditor.utils), which no registry
 * serves: isMediaEditorAvailable() answers whether the media editor app (com.miui.mediaeditor) is installed.
 */
package com.miui.mediaeditor.utils;

import android.content.pm.PackageManager;

import com.miui.gallery.GalleryApp;

public class MediaEditorUtils {
    private static final String PACKAGE_NAME = "com.miui.mediaeditor";

    public static boolean isMediaEditorAvailable() {
        try {
            GalleryApp.sGetAndroidContext().getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
