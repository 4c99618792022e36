/*
 * Keeps the edit history of one image and renders it at two sizes: each saved Entry is applied at
 * once to a screen-sized preview and queued to a background looper thread that applies it to the
 * full-size bitmap. initialize starts that thread, and every public method first blocks until its
 * Handler exists. getOrigin queues a marker behind pending renders and waits for it, export writes
 * the result as JPEG with the source's EXIF, and clear stops the thread and releases the entries.
 */
package com.miui.gallery.editor.photo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.miui.gallery.editor.photo.utils.BitmapUtils;
import com.miui.gallery.editor.photo.utils.Validator;
import com.miui.gallery.util.Log;
import com.miui.gallery3d.exif.ExifInterface;
import com.miui.gallery3d.exif.ExifInvalidFormatException;
import com.miui.gallery3d.exif.ExifTag;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class DraftManager {

    private Context mContext;
    private static String TAG = DraftManager.class.getSimpleName();
    private final Deque<Entry> mEntryStack = new ArrayDeque<>();
    private Uri mSource;
    private volatile Bitmap mPreview;
    /**
     * Full-size bitmap, written by the render thread after decoding and after each render and read
     * by other threads.
     */
    private volatile Bitmap mOrigin;
    private volatile Handler mRenderHandler;
    private boolean mInitialized = false;
    /**
     * True when no export marker is pending; getOrigin sets it false and only the MSG_EXPORT
     * handler sets it back, so at most one marker is queued at a time.
     */
    private boolean mRenderFinished = true;

    public DraftManager(Context context) {
        mContext = context;
    }

    public synchronized void initialize(Uri source) {
        mSource = source;
        // ensureInitialized releases this monitor while waiting, which lets the new thread enter
        // its synchronized block and create the Handler before initialize returns.
        new Thread(mRenderWorker, "photo_editor_render_thread").start();
        ensureInitialized();
    }

    public synchronized void save(Entry entry) {
        ensureInitialized();
        mEntryStack.push(entry);
        mPreview = entry.apply(getPreview());
        mRenderHandler.obtainMessage(RenderCallback.MSG_RENDER, entry).sendToTarget();
    }

    /**
     * The Handler is published before decoding so callers stop waiting early, and the decode runs
     * before Looper.loop, so no queued render starts until mOrigin is decoded.
     */
    private Runnable mRenderWorker = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            synchronized (DraftManager.this) {
                mRenderHandler = new Handler(looper, new RenderCallback());
                mInitialized = true;
                DraftManager.this.notifyAll();
                Log.d(TAG, "initialized, start decode src bitmap.");
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            mOrigin = BitmapUtils.decodeUri(mContext, mSource, options, true);

            Log.d(TAG, "decode finish.");
            Looper.loop();
            Log.d(TAG, "background thread exiting.");
        }
    };

    /**
     * Returns the cached preview or builds one, from the full-size bitmap if it is already decoded
     * (which waits for pending renders), otherwise by decoding the source again with subsampling.
     */
    public synchronized Bitmap getPreview() {
        ensureInitialized();
        if (mPreview != null) {
            return mPreview;
        }
        boolean isOriginExisted = mOrigin != null;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        if (isOriginExisted) {
            Bitmap origin = getOrigin();
            // Integer division gives a whole factor of at least 1; a 4000x3000 origin on a
            // 1080x1920 screen gives max(3, 1) = 3, so the preview is 1333x1000.
            int downSample = Math.max(Math.max(origin.getWidth() / metrics.widthPixels, origin.getHeight() / metrics.heightPixels), 1);
            mPreview = Bitmap.createScaledBitmap(getOrigin(), origin.getWidth() / downSample, origin.getHeight() / downSample, false);
            return mPreview;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapUtils.decodeUri(mContext, mSource, options);
        int downSample = Math.max(Math.max(options.outHeight / metrics.heightPixels, options.outWidth / metrics.widthPixels), 1);
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        // Highest power of two not above downSample, doubled: downSample 3 gives 2 << 1 = 4, and
        // downSample 1 still gives 2.
        options.inSampleSize = Integer.highestOneBit(downSample) << 1;
        mPreview = BitmapUtils.decodeUri(mContext, mSource, options, true);
        return mPreview;
    }

    public synchronized Bitmap getOrigin() {
        ensureInitialized();
        if (mRenderFinished) {
            mRenderFinished = false;
            mRenderHandler.obtainMessage(RenderCallback.MSG_EXPORT).sendToTarget();
        }
        boolean interrupted = false;
        // Loops because wait can also return on other notifyAll calls; an interrupt is remembered
        // and re-asserted afterwards instead of ending the wait.
        while (!mRenderFinished) {
            try {
                wait();
            } catch (InterruptedException e) {
                Log.w(TAG, e);
                interrupted = true;
            }
        }
        Log.d(TAG, "render finish, interrupted when waiting: %b", interrupted);
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return mOrigin;
    }

    public synchronized boolean export(OutputStream writer) {
        ensureInitialized();
        if (mEntryStack.isEmpty()) return false;
        Validator.isNull(writer, "export stream can't be null");
        List<ExifTag> tags = null;
        InputStream inputStream = null;
        // EXIF read errors are only logged, leaving tags null so the image is written without
        // EXIF.
        try {
            inputStream = mContext.getContentResolver().openInputStream(mSource);
            ExifInterface exifInterface = new ExifInterface();
            exifInterface.readExif(inputStream);
            tags = exifInterface.getAllTags();
        } catch (ExifInvalidFormatException e) {
            Log.d(TAG, e);
        } catch (IOException e) {
            Log.d(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }

        Bitmap output = getOrigin();

        if (tags == null || tags.isEmpty()) {
            Log.i(TAG, "no exif found in source image");
        } else {
            ExifInterface exifInterface = new ExifInterface();
            for (ExifTag tag : tags) {
                short tagId = tag.getTagId();
                // Orientation and dimensions are dropped because they are rewritten below from the
                // output bitmap; the two comment tags are not carried over.
                if (tagId == ExifInterface.getTrueTagKey(ExifInterface.TAG_ORIENTATION) ||
                        tagId == ExifInterface.getTrueTagKey(ExifInterface.TAG_IMAGE_WIDTH) ||
                        tagId == ExifInterface.getTrueTagKey(ExifInterface.TAG_IMAGE_LENGTH) ||
                        tagId == ExifInterface.getTrueTagKey(ExifInterface.TAG_XIAOMI_COMMENT) ||
                        tagId == ExifInterface.getTrueTagKey(ExifInterface.TAG_USER_COMMENT)) {
                    Log.d(TAG, "skip user comment");
                } else {
                    exifInterface.setTag(tag);
                }
            }

            // The pixels are written as they are, so orientation is set for no rotation and width
            // and length match the bitmap.
            exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_ORIENTATION, ExifInterface.getOrientationValueForRotation(0)));
            exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_IMAGE_WIDTH, output.getWidth()));
            exifInterface.setTag(exifInterface.buildTag(ExifInterface.TAG_IMAGE_LENGTH, output.getHeight()));

            writer = exifInterface.getExifWriterStream(writer);
        }
        try {
            boolean result = output.compress(Bitmap.CompressFormat.JPEG, 95, writer);
            if (result) {
                writer.flush();
            }
            return result;
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            // The stream is closed on every path after compression, including failure, so callers
            // cannot reuse it.
            try {
                writer.close();
            } catch (IOException e) {
                Log.d(TAG, e);
            }
        }
        return false;
    }

    public synchronized int getStepCount() {
        ensureInitialized();
        return mEntryStack.size();
    }

    public synchronized void clear() {
        ensureInitialized();
        // quitSafely lets messages already due finish before the looper stops; entries are then
        // popped newest first and each is released.
        mRenderHandler.getLooper().quitSafely();
        while (!mEntryStack.isEmpty()) {
            mEntryStack.pop().release();
        }
        mOrigin = null;
        mPreview = null;
    }

    /**
     * Blocks until the render thread has created its Handler; an interrupt during the wait is
     * restored afterwards rather than ending it.
     */
    private synchronized void ensureInitialized() {
        boolean newPending = false;
        while (!mInitialized) {
            try {
                wait();
            } catch (InterruptedException e) {
                newPending = true;
                Log.w(TAG, e);
            }
        }
        Log.d(TAG, "initialize finish, interrupted when waiting: %b", newPending);
        if (newPending) {
            Thread.currentThread().interrupt();
        }
    }

    private class RenderCallback implements Handler.Callback {

        private static final int MSG_RENDER = 0x00;
        private static final int MSG_EXPORT = 0x01;

        @Override
        public boolean handleMessage(Message msg) {
            // Messages run in queue order, so MSG_EXPORT is handled only after every MSG_RENDER
            // sent before it.
            switch (msg.what) {
                case MSG_RENDER:
                    Entry entry = (Entry) msg.obj;
                    // Each entry receives the current full-size bitmap and its return value
                    // replaces it, so entries chain in save order.
                    Bitmap result = entry.apply(mOrigin);
                    synchronized (DraftManager.this) {
                        mOrigin = result;
                    }
                    Log.d(TAG, "render %s finished", entry.getClass().getSimpleName());
                    break;
                case MSG_EXPORT:
                    synchronized (DraftManager.this) {
                        mRenderFinished = true;
                        DraftManager.this.notifyAll();
                        Log.d(TAG, "all render finish.");
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * One edit step; apply is called twice per save, once with the preview on the caller's thread
     * and once with the full-size bitmap on the render thread.
     */
    public static abstract class Entry {

        void release() {
            onRelease();
        }

        protected abstract Bitmap apply(Bitmap origin);

        protected void onRelease() {
            // default empty implement
        }
    }
}
