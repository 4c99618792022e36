package com.miui.gallery.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.AddRemoveFavoriteMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.DeleteMethod;
import com.miui.gallery.storage.constants.StorageConstants;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The cloud manager's operations for the app's own callers: each runs its cloud manager method on the main
 * provider's database and media cache, as the provider does.
 */
public class CloudUtils {
    private static final String TAG = "CloudUtils";

    /** Local flag of an album made on the device that the cloud doesn't have yet. */
    private static final int LOCAL_FLAG_NEW = 8;

    private CloudUtils() {
    }

    public static Bundle create(Context context, String albumName) {
        return create(context, albumName, null);
    }

    /**
     * Makes a local album with this name (a folder under the owner albums' directory). The result has the new
     * album's id under "id" and the album under "album_source"; a name that an album has already gives -103 with
     * that album's id under "conflict_album_id"; a failed insert gives -1.
     */
    public static Bundle create(Context context, String albumName, Bundle args) {
        Bundle result = new Bundle();
        long conflictId = AlbumDataHelper.queryAlbumIdByAlbumName(context, albumName);
        if (conflictId >= 0) {
            result.putLong("id", -103L);
            result.putLong("conflict_album_id", conflictId);
            return result;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("name", albumName);
        values.put("localPath", StorageConstants.RELATIVE_DIRECTORY_OWNER_ALBUM + "/" + albumName);
        values.put("localFlag", LOCAL_FLAG_NEW);
        values.put("dateModified", now);
        values.put("dateTaken", now);
        Uri uri = SafeDBUtil.safeInsert(context, GalleryContract.Album.URI, values);
        if (uri == null) {
            result.putLong("id", -1L);
            return result;
        }
        long id = ContentUris.parseId(uri);
        result.putLong("id", id);
        Album album = AlbumDataHelper.queryAlbumForPinned(context, String.valueOf(id));
        if (album != null) {
            result.putParcelable("album_source", album);
        }
        return result;
    }

    /**
     * Gives the album a new name. The result has the album's id under "id"; a name that another album has gives
     * -103 with that album's id under "conflict_album_id"; -1 when no album row changed.
     */
    public static Bundle renameAlbum(Context context, long albumId, String newName) {
        Bundle result = new Bundle();
        long conflictId = AlbumDataHelper.queryAlbumIdByAlbumName(context, newName);
        if (conflictId >= 0 && conflictId != albumId) {
            result.putLong("id", -103L);
            result.putLong("conflict_album_id", conflictId);
            return result;
        }
        ContentValues values = new ContentValues();
        values.put("name", newName);
        values.put("dateModified", System.currentTimeMillis());
        int count = SafeDBUtil.safeUpdate(context, GalleryContract.Album.URI, values, "_id = ?",
                new String[]{String.valueOf(albumId)});
        result.putLong("id", count > 0 ? albumId : -1L);
        return result;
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
