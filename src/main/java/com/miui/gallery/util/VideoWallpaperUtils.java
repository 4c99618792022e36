package com.miui.gallery.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.provider.GalleryOpenProvider;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

/**
 * Sets a video as the wallpaper: the video's file goes, as the gallery's content uri of it, to the system's
 * "set as" of a video (the wallpaper app that takes videos answers it). Written from its caller (the photo page's
 * video wallpaper item).
 */
public class VideoWallpaperUtils {
    private static final String TAG = "VideoWallpaperUtils";

    private VideoWallpaperUtils() {
    }

    /** False (with the failure toast) when the file is not there or no app sets a video wallpaper. */
    public static boolean setVideoWallpaper(Context context, String path) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            ToastUtils.makeText(context, R.string.set_video_wallpaper_failed);
            return false;
        }
        Uri uri = GalleryOpenProvider.translateToContent(path);
        String mimeType = BaseFileMimeUtil.getMimeType(path);
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
                .setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "video/*" : mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            DefaultLogger.w(TAG, "no app sets a video wallpaper");
            ToastUtils.makeText(context, R.string.set_video_wallpaper_failed);
            return false;
        }
        try {
            Intent chooser = Intent.createChooser(intent, context.getString(R.string.set_as_video_wallpaper_title));
            if (!(context instanceof android.app.Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "set video wallpaper failed: %s", e.getMessage());
            ToastUtils.makeText(context, R.string.set_video_wallpaper_failed);
            return false;
        }
    }
}
