/*
 * Bitmap reuse cache for people covers that holds at most three bitmaps and returns false from
 * both needMutable and needRecycle.
 */
package com.miui.gallery.provider.peoplecover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miui.gallery.util.ReusedBitmapCache;

public class PeopleCoverReusedBitCache extends ReusedBitmapCache {
    @Override
    public int getMaxCount() {
        return 3;
    }

    @Override
    public boolean canUseForInBitmap(
            Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (isSupportBytesCount()) {
            // With byte counts supported, the decode size is the source size divided by the
            // power-of-two form of inSampleSize. If that form is 2, 1000x800 gives 500x400. The
            // candidate must be at least that large in each dimension, and its allocation must
            // hold width times height times the bytes per pixel of its config.
            int width = targetOptions.outWidth / convertToPowerOf2(targetOptions.inSampleSize);
            int height = targetOptions.outHeight / convertToPowerOf2(targetOptions.inSampleSize);
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
            return candidate.getWidth() >= width && candidate.getHeight() >= height && byteCount <= candidate.getAllocationByteCount();
        } else {
            return super.canUseForInBitmap(candidate, targetOptions);
        }
    }

    @Override
    public boolean needMutable() {
        return false;
    }

    @Override
    public boolean needRecycle() {
        return false;
    }
}
