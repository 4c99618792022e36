package com.miui.gallery.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.miui.gallery.GalleryApp;
import com.miui.preload.PreloadedAppHelper;

/**
 * What the system's video player (the media viewer app) offers the gallery: its package, whether it is the new
 * player (the one that takes the photo page's parameters and its editors) and which editors it has, read from the
 * flags of its application meta-data; and its reinstall when the user removed it. Written from its callers
 * (VideoPlayManager).
 */
public class VideoPlayerCompat {
    public static final String MIUI_VIDEO_PACKAGE = "com.miui.mediaviewer";

    private VideoPlayerCompat() {
    }

    public static String getMiuiVideoPackageName() {
        return MIUI_VIDEO_PACKAGE;
    }

    public static boolean isSupportNewVideoPlayer() {
        return playerMetaData() != null;
    }

    public static boolean isVideoPlayerSupportViewTags() {
        return hasFlag("support_view_tags");
    }

    public static boolean isVideoPlayerSupportEditSubtitle() {
        return hasFlag("support_edit_subtitle");
    }

    public static boolean isVideoPlayerSupportEdit480FPS() {
        return hasFlag("support_edit_480fps");
    }

    public static boolean isVideoPlayerSupportEdit1920FPS() {
        return hasFlag("support_edit_1920fps");
    }

    public static boolean isVideoPlayerSupportEdit3840FPS() {
        return hasFlag("support_edit_3840fps");
    }

    /** Reinstalls the preloaded player; false when no install starts (the observer then hears nothing). */
    public static boolean tryInstallVideoPlayer(PreloadedAppHelper.PackageInstallObserver observer) {
        return PreloadedAppHelper.installPreloadedApp(GalleryApp.sGetAndroidContext(), MIUI_VIDEO_PACKAGE, observer);
    }

    private static boolean hasFlag(String key) {
        Bundle metaData = playerMetaData();
        return metaData != null && metaData.getBoolean(key, false);
    }

    /** The installed player's meta-data (empty when it has none), null when the player is not installed. */
    private static Bundle playerMetaData() {
        Context context = GalleryApp.sGetAndroidContext();
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(MIUI_VIDEO_PACKAGE, PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
