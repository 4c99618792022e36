/*
 * Warms Glide's disk cache with a low-priority bitmap load for one local file path, and skips any
 * file the processing helper still reports as in processing. The caller's mode function picks the
 * Glide options from the file's byte length. The task then turns off the memory cache and sets
 * automatic disk caching, so the decoded result is kept only on disk. The listener only logs the
 * failure message or the elapsed time.
 */
package com.miui.gallery.scanner.extra.genthumbnail;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.glide.load.model.GalleryModel;
import com.miui.gallery.provider.processing.ProcessingMediaHelper;
import com.miui.gallery.util.Scheme;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

public class GenThumbnailTask {
    public final ThumbModeFunction mMode;
    public final String mPath;
    
    public GenThumbnailTask(String path, ThumbModeFunction mode) {
        mMode = mode;
        mPath = path;
    }


    
    /**
     * Returns at once for in-processing media; otherwise preload is asynchronous, so this returns
     * before the load finishes.
     */
    public void run() {
        // skip media that is still being processed
        boolean isTemp = ProcessingMediaHelper.getInstance().isMediaInProcessing(Scheme.FILE.wrap(mPath));
        DefaultLogger.d("GenThumbnailTask", "genThumbnail path: %s, isTemp: %s, mode %s", mPath, isTemp, mMode.hashCode());
        if (isTemp) {
            return;
        }
        // Taken before the request is built, so the logged cost includes queueing time as well as
        // decoding.
        final long start = System.currentTimeMillis();
        Glide.with(GalleryApp.sGetAndroidContext())
                .asBitmap()
                .load(GalleryModel.of(mPath))
                .priority(Priority.LOW)
                .apply(mMode.get(new File(mPath).length()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        DefaultLogger.e("GenThumbnailTask", "genThumbnail preload for [%s] failed, error: %s.", mPath, e != null ? e.getMessage() : "");
                        // Returning false lets Glide carry on with its normal failure handling
                        // instead of treating the event as consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        DefaultLogger.d("GenThumbnailTask", "genThumbnail preload for [%s] success, cost time %d.", mPath, System.currentTimeMillis() - start);
                        return false;
                    }
                })
                .preload();
        
    }
    /**
     * Maps a file size in bytes to the Glide options used for that file's thumbnail.
     */
    public interface ThumbModeFunction {
        GlideOptions get(long size);
    }
}
