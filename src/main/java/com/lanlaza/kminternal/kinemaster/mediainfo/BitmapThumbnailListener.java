package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.graphics.Bitmap;

/**
 * Receives the thumbnails of a clip one by one, with their index, the total count and their time in ms.
 */
public interface BitmapThumbnailListener {
    void processThumbnail(Bitmap bm, int index, int totalCount, int timestamp);
}
