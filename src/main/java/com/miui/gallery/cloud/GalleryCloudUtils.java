package com.miui.gallery.cloud;

import android.content.Context;

import com.miui.gallery.ui.AIAlbumStatusHelper;
import com.miui.gallery.util.SyncUtil;

/**
 * The older app's cloud checks (written from their callers): whether the gallery syncs with the cloud and
 * whether the people album is on here.
 */
public class GalleryCloudUtils {
    public static boolean isGalleryCloudSyncable(Context context) {
        return SyncUtil.isGalleryCloudSyncable(context);
    }

    public static boolean isFaceAlbumFeatureActivatedInClientSide(Context context) {
        return AIAlbumStatusHelper.isFaceAlbumEnabled();
    }
}
