/*
 * Immutable record of one media item that is still being processed: its MediaStore ID, the path
 * part of its URI, whether it is blurred, and a timestamp, with plain getters and a log-friendly
 * text form.
 */
package com.miui.gallery.provider.processing;

import java.util.Locale;

public class ProcessingItem {
    public final long mMediaStoreId;
    // uri的path部分
    public final String mPath;
    public final boolean isBlurred;
    public final long mTimeStamp;

    public ProcessingItem(long mediaStoreId, String path, boolean isBlurred, long timeStamp) {
        mMediaStoreId = mediaStoreId;
        mPath = path;
        this.isBlurred = isBlurred;
        mTimeStamp = timeStamp;
    }

    public static ProcessingItem build(long mediaStoreId, String path, boolean isBlurred, long timeStamp) {
        return new ProcessingItem(mediaStoreId, path, isBlurred, timeStamp);
    }

    @Override
    public String toString() {
        // The timestamp is left out of this text, and the blurred flag is printed under the label
        // gaussian.
        return String.format(Locale.US, "media id: %s, path: %s, gaussian: %s", mMediaStoreId, mPath, isBlurred);
    }

    public long getMediaStoreId() {
        return mMediaStoreId;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isBlurred() {
        return isBlurred;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }
}
