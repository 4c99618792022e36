package com.miui.gallery.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;

/**
 * Decodes one frame of a video file as a bitmap in the asked size (written from its caller, the share sheet's
 * video preview). The frame comes from the platform's media retriever: the first frame, scaled by the strategy,
 * drawn into a bitmap that the pool gives.
 */
public final class FFmpegVideoDecoder {
    private static final String TAG = "FFmpegVideoDecoder";

    private FFmpegVideoDecoder() {
    }

    /** The video's first frame in the size that the strategy gives for the asked one; null when none is read. */
    public static Bitmap decode(String path, int width, int height, DownsampleStrategy strategy, BitmapPool pool)
            throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null || width <= 0 || height <= 0) {
                return frame;
            }
            float scale = strategy.getScaleFactor(frame.getWidth(), frame.getHeight(), width, height);
            int targetWidth = Math.max(1, Math.round(frame.getWidth() * scale));
            int targetHeight = Math.max(1, Math.round(frame.getHeight() * scale));
            if (targetWidth == frame.getWidth() && targetHeight == frame.getHeight()) {
                return frame;
            }
            Bitmap scaled = pool.get(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            new Canvas(scaled).drawBitmap(frame, null,
                    new Rect(0, 0, targetWidth, targetHeight), null);
            frame.recycle();
            return scaled;
        } catch (RuntimeException e) {
            DefaultLogger.w(TAG, "no frame of %s: %s", path, e.getMessage());
            return null;
        } finally {
            retriever.release();
        }
    }
}
