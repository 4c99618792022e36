/*
 * Stateless playback helpers: choosing a SurfaceView renderer, rejecting local files by suffix,
 * reporting the playing state to the system scene bridge, checking divisors and drawing a black
 * placeholder bitmap.
 */
package com.miui.gallery.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mi.mibridge.MiBridge;
import com.miui.gallery.R;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.videocomponent.galleryvideo.gallery.GalleryState;

public class VideoPlayHelper {
    private static final String VIDEO_PLAY_HELPER = "VideoPlayHelper";
    private static final String BANNED_MEDIA_SUFFIX_FORMAT = ".rmvb,.rm";

    /**
     * True when any one condition holds; a 60 fps clip qualifies through the fps check alone,
     * while a plain 30 fps clip needs one of the type flags.
     */
    public static boolean useSurfaceView(GalleryState galleryState) {
        return galleryState.isSpecialTypeVideo() || galleryState.isHdrVideo() || galleryState.is8kVideo() || galleryState.isSlowVideo()
                || galleryState.is4k30FpsVideo() || galleryState.getFps() >= 55 || galleryState.isVideo360();
    }

    /**
     * 是否是不支持的格式
     */
    public static boolean isBannedMedia(Uri uri) {
        if (uri == null) {
            return false;
        }
        String uriString = uri.toString().toLowerCase();
        if (TextUtils.isEmpty(uriString) || !uriString.startsWith("file:///")) {
            return false;
        }
        if (!TextUtils.isEmpty(BANNED_MEDIA_SUFFIX_FORMAT)) {
            String[] suffixes = BANNED_MEDIA_SUFFIX_FORMAT.split(",");
            for (String suffix : suffixes) {
                if (!TextUtils.isEmpty(suffix) && uriString.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void updateVideoScene(boolean isPlaying) {
        final int uid = Process.myUid();
        // The scene is set only when the bridge grants permission to this app's uid; otherwise the
        // method just logs.
        boolean checkPermission = MiBridge.checkPermission(StaticContext.sGetAndroidContext().getPackageName(), uid);
        DefaultLogger.d(VIDEO_PLAY_HELPER, "update video scene checkPermission=" + checkPermission
                + ", isPlay=" + isPlaying);
        if (checkPermission) {
            try {
                int result = MiBridge.setScene(uid, StaticContext.sGetAndroidContext().getPackageName(),
                        isPlaying ? 10201 : 0);
                DefaultLogger.d(VIDEO_PLAY_HELPER, "update video scene result=" + result);
            } catch (Exception e) {
                DefaultLogger.e(VIDEO_PLAY_HELPER, "update video scene error", e);
            }
        }
    }

    public static boolean isDivisorValid(float divisor) {
        // Rejects NaN and zero, including -0f, which compares equal to 0; infinities pass.
        return !Float.isNaN(divisor) && divisor != 0;
    }

    /**
     * 创建一个纯黑色背景bitmap
     */
    public static Bitmap createBlackBitmap(Context context, int width, int height) {
        // Returns null if the drawable cannot be loaded. RGB_565 has no alpha channel, which is
        // enough for an opaque black fill.
        Drawable blackDrawable = ContextCompat.getDrawable(context, R.drawable.black_bg);
        if(blackDrawable == null) return null;
        Bitmap blackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(blackBitmap);
        blackDrawable.setBounds(0, 0, width, height);
        blackDrawable.draw(canvas);
        return blackBitmap;
    }

}
