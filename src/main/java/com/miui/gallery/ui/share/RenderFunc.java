/*
 * Auto-renders the image produced by an item's previous step and saves it as a JPEG in a cache
 * folder, returning its file Uri. prepare decodes the image, renders it with AutoRenderer, then
 * saves it with the source's Exif. Its finally block recycles both bitmaps, releases the renderer
 * and reports progress 1.0, whether the step succeeded, failed or was cancelled. release sets a
 * volatile flag that prepare checks after decode and after render, so a cancel from another thread
 * takes effect only at those points.
 */
package com.miui.gallery.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.miui.gallery.editor.AutoRenderer;
import com.miui.gallery.util.Bitmaps;
import com.miui.gallery.util.StaticContext;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RenderFunc implements PrepareFunc<PrepareItem> {
    public File mCacheFolder;
    /**
     * File names are timestamps down to milliseconds.
     */
    public SimpleDateFormat mFormat;

    public volatile boolean mCancelled = false;

    public RenderFunc(File cacheFolder) {
        mCacheFolder = cacheFolder;
        mFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS", Locale.US);
    }

    @Override
    public Uri prepare(PrepareItem item, PrepareProgressCallback callback, boolean strictMode) {
        // This return happens before the try, so no progress is reported on this path.
        if (!mCacheFolder.exists() && !mCacheFolder.mkdirs()) {
            // create cache folder failed
            return null;
        }

        Bitmap origin = null;
        Bitmap render = null;
        Uri result = null;
        AutoRenderer autoRenderer = null;
        Context context = null;
        try {
            context = StaticContext.sGetAndroidContext();
            // The decoded input is the Uri produced by the previous step, not the original media.
            origin = PrepareUtils.decodeOrigin(context, item.getPreparedUriInLastStep(), true);
            if (mCancelled || origin == null) {
                // cancelled or nothing decoded
                return null;
            }

            autoRenderer = new AutoRenderer(context);
            render = autoRenderer.render(origin);
            if (mCancelled) {
                return null;
            }

            // A null render makes saveRenderedBitmap return null.
            result = saveRenderedBitmap(context, render, item);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            recycleBitmaps(origin, render);
            releaseRenderer(autoRenderer);
            notifyProgress(callback, item);
        }
        return result;
    }

    public final Uri saveRenderedBitmap(Context context, Bitmap render, PrepareItem item) throws IOException {
        if (render == null) {
            return null;
        }
        File output = new File(mCacheFolder, String.format(Locale.US, "%s.jpg", mFormat.format(new Date(System.currentTimeMillis()))));
        Uri result = Uri.fromFile(output);
        // Exif is read from the previous step's Uri and written with the output, and a failed save
        // yields null instead of the Uri.
        if (PrepareUtils.saveBitmapWithExif(context, render, Bitmaps.readExif(context, item.getPreparedUriInLastStep()), result)) {
            return result;
        }
        return null;
    }

    public static void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public static void releaseRenderer(AutoRenderer autoRenderer) {
        if (autoRenderer != null) {
            autoRenderer.release();
        }
    }

    public static void notifyProgress(PrepareProgressCallback callback, PrepareItem item) {
        if (callback != null) {
            // A value of 1.0 marks this step as finished for the item.
            callback.onPreparing(item, 1.0F);
        }
    }

    @Override
    public void release() {
        // This only sets the flag; it does not interrupt a decode or render already in progress.
        if (!mCancelled) {
            mCancelled = true;
        }
    }
}
