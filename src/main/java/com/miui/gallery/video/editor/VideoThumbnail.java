package com.miui.gallery.video.editor;

import android.graphics.Bitmap;

/** One thumbnail of the edited video and its time in ms. */
public class VideoThumbnail {
    private final Bitmap mThumbnail;
    private final int mTimestamp;

    public VideoThumbnail(Bitmap thumbnail, int timestamp) {
        mThumbnail = thumbnail;
        mTimestamp = timestamp;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public int getTimestamp() {
        return mTimestamp;
    }
}
