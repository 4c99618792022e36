/*
 * Stand-in for the media editor app's client utilities (com.miui.mediaeditor.utils), which no registry
 * serves: isMediaEditorAvailable() answers whether the media editor app (com.miui.mediaeditor) is installed (the
 * package manager knows it, or the app's stand-in, com.miui.mediaeditor.MediaEditorApp, says so);
 * getMediaEditorApiForGalleryVersionCode() the version of the API that the installed app offers the gallery (the
 * app's meta-data, else the stand-in's answer), -1 where the app is missing; isVlogUseVideoEditorName() whether the
 * installed app names its vlog function after its video editor (the app's meta-data), false where it says nothing.
 */
package com.miui.mediaeditor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import android.net.Uri;

import com.miui.gallery.GalleryApp;
import com.miui.mediaeditor.MediaEditorApp;

public class MediaEditorUtils {
    private static final String PACKAGE_NAME = "com.miui.mediaeditor";

    public static boolean isMediaEditorAvailable() {
        try {
            GalleryApp.sGetAndroidContext().getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return MediaEditorApp.isInstalled();
        }
    }

    private static final String META_API_FOR_GALLERY = "com.miui.mediaeditor.api_for_gallery";

    public static int getMediaEditorApiForGalleryVersionCode() {
        try {
            ApplicationInfo info = GalleryApp.sGetAndroidContext().getPackageManager()
                    .getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getInt(META_API_FOR_GALLERY, -1) : -1;
        } catch (PackageManager.NameNotFoundException e) {
            return MediaEditorApp.isInstalled() ? MediaEditorApp.API_FOR_GALLERY : -1;
        }
    }

    private static final String META_VLOG_USE_VIDEO_EDITOR_NAME = "com.miui.mediaeditor.vlog_use_video_editor_name";

    public static boolean isVlogUseVideoEditorName() {
        try {
            ApplicationInfo info = GalleryApp.sGetAndroidContext().getPackageManager()
                    .getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(META_VLOG_USE_VIDEO_EDITOR_NAME, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Lets the media editor read a content uri that the gallery hands it. */
    public static void grantUriPermissionForMediaEditor(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        context.grantUriPermission(PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Whether the installed media editor edits the gallery's extra photo types (motion photos): when installed. */
    public static boolean isMediaEditorSupportExtraPhoto() {
        return isMediaEditorAvailable();
    }
}
