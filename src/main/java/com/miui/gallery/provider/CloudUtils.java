package com.miui.gallery.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.AddRemoveFavoriteMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.DeleteMethod;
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

    /**
     * Deletes the media (cloud table ids) through the cloud manager's delete method: each item goes to the trash
     * bin unless the reason is one that skips it (DeleteMethod.isNeedMoveFileToTrash). deleteOptions is what the
     * caller knows of the items (1 for an item that was never synced); the delete method sorts the items by their
     * own rows.
     *
     * @return the ids of the media deleted, or null when the method failed
     */
    public static long[] deleteById(Context context, int deleteOptions, int reason, long[] ids) {
        Bundle extras = new Bundle();
        extras.putInt("delete_by", 0);
        extras.putLongArray("extra_ids", ids);
        extras.putInt("extra_delete_reason", reason);
        return delete(context, extras, deleteOptions);
    }

    /**
     * Deletes the media at these paths (cloud rows whose file is there) through the cloud manager's delete method.
     *
     * @return the ids of the media deleted, or null when the method failed
     */
    public static long[] deleteByPath(Context context, int reason, String[] paths) {
        Bundle extras = new Bundle();
        extras.putInt("delete_by", 1);
        extras.putStringArray("extra_paths", paths);
        extras.putInt("extra_delete_reason", reason);
        return delete(context, extras, 0);
    }

    private static long[] delete(Context context, Bundle extras, int deleteOptions) {
        Bundle result;
        try {
            result = new DeleteMethod().execute(context, GalleryDBHelper.getInstance().getWritableDatabase(),
                    MediaManager.getInstance(), UUID.randomUUID().toString(), extras);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "delete (options %d) failed", deleteOptions, e);
            return null;
        }
        long[] deleted = result.getLongArray("ids");
        if (deleted != null && deleted.length > 0) {
            ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange(GalleryContract.Cloud.CLOUD_URI, null, 32768);
            resolver.notifyChange(GalleryContract.Media.URI, null, 32768);
        }
        return deleted;
    }
}
