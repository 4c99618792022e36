package com.miui.gallery.provider;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.AddRemoveFavoriteMethod;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The cloud manager's operations for the app's own callers: each runs its cloud manager method on the main
 * provider's database and media cache, as the provider does.
 */
public class CloudUtils {
    private static final String TAG = "CloudUtils";

    private CloudUtils() {
    }

    /**
     * Marks the media (cloud table ids) as favorites.
     *
     * @return the favorite ids of the media that have a row, or null when the method failed
     */
    public static long[] addToFavoritesById(Context context, long... ids) {
        Bundle extras = new Bundle();
        extras.putInt("add_remove_by", 1);
        extras.putInt("operation_type", 1);
        extras.putLongArray("extra_src_media_ids", ids);
        Bundle result = new Bundle();
        try {
            new AddRemoveFavoriteMethod().doExecute(context, GalleryDBHelper.getInstance().getWritableDatabase(),
                    MediaManager.getInstance(), UUID.randomUUID().toString(), extras, result, new ArrayList<>());
        } catch (Exception e) {
            DefaultLogger.e(TAG, "addToFavoritesById failed", e);
            return null;
        }
        return result.getLongArray("ids");
    }
}
