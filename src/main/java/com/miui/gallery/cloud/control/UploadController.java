/*
 * Decides whether an item may upload: non-videos always pass, while videos over a size limit pass
 * only when power sync is allowed and the network is unmetered.
 */
package com.miui.gallery.cloud.control;

import com.miui.gallery.cloud.NetworkUtils;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.Log;

public class UploadController {
    private static final String TAG = "UploadController";
    /**
     * Equals 200 × 1024 × 1024.
     */
    private static final long VIDEO_SIZE_LIMIT = 209715200;

    public static boolean allowUpload(DBImage image) {
        if (image.isVideoType()) {
            boolean isAllowSync = GalleryPreferences.Sync.getPowerCanSync();
            boolean isWifi = !NetworkUtils.isActiveNetworkMetered();
            long imageSize = image.getSize();
            Log.d(TAG, "allowUpload  type is video, powerCanSync:" + isAllowSync + " isWifi:" + isWifi + " size:" + imageSize);
            // The test is strictly greater, so a video exactly at the limit uploads; smaller
            // videos ignore power and network.
            if (imageSize > VIDEO_SIZE_LIMIT && (!isAllowSync || !isWifi)) {
                return false;
            }
        }
        return true;
    }
}
