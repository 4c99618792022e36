package com.miui.gallery.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A small pool of bitmaps that a decode may draw into (BitmapFactory.Options.inBitmap) instead of
 * allocating a new one. Subclasses say how many it keeps, whether a kept bitmap must be mutable
 * and whether one dropped from the pool is recycled.
 */
public abstract class ReusedBitmapCache {
    private final LinkedList<Bitmap> mBitmaps = new LinkedList<>();

    public abstract int getMaxCount();

    public boolean needMutable() {
        return true;
    }

    public boolean needRecycle() {
        return true;
    }

    /** Whether a bitmap of another size may be reused (by its byte count), as Android K and later allow. */
    public boolean isSupportBytesCount() {
        return true;
    }

    /** Keeps the bitmap for a later decode; the oldest one leaves once the pool is full. */
    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || (needMutable() && !bitmap.isMutable())) {
            return;
        }
        if (mBitmaps.contains(bitmap)) {
            return;
        }
        mBitmaps.addFirst(bitmap);
        while (mBitmaps.size() > getMaxCount()) {
            Bitmap removed = mBitmaps.removeLast();
            if (needRecycle()) {
                removed.recycle();
            }
        }
    }

    /**
     * Takes out of the pool a bitmap that a decode with these options (their out sizes read) can
     * draw into; null when none fits.
     */
    public synchronized Bitmap get(BitmapFactory.Options targetOptions) {
        Iterator<Bitmap> iterator = mBitmaps.iterator();
        while (iterator.hasNext()) {
            Bitmap candidate = iterator.next();
            if (candidate.isRecycled()) {
                iterator.remove();
            } else if (canUseForInBitmap(candidate, targetOptions)) {
                iterator.remove();
                return candidate;
            }
        }
        return null;
    }

    public synchronized void clear() {
        if (needRecycle()) {
            for (Bitmap bitmap : mBitmaps) {
                bitmap.recycle();
            }
        }
        mBitmaps.clear();
    }

    /**
     * With byte counts: the decoded size fits the candidate's allocation. Without: the candidate is
     * exactly the decoded size and the decode is not sampled.
     */
    public boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (isSupportBytesCount()) {
            int sample = convertToPowerOf2(targetOptions.inSampleSize);
            int width = targetOptions.outWidth / sample;
            int height = targetOptions.outHeight / sample;
            return width * height * getBytesPerPixel(candidate.getConfig()) <= candidate.getAllocationByteCount();
        }
        return candidate.getWidth() == targetOptions.outWidth
                && candidate.getHeight() == targetOptions.outHeight
                && targetOptions.inSampleSize <= 1;
    }

    /** The sample size that a decoder uses: the largest power of two not above it (at least 1). */
    public static int convertToPowerOf2(int sampleSize) {
        return sampleSize <= 1 ? 1 : Integer.highestOneBit(sampleSize);
    }

    public static int getBytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            return 4;
        }
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case RGBA_F16:
                return 8;
            default:
                return 4;
        }
    }
}
