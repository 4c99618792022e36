package com.miui.gallery.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Contracts;
import com.miui.gallery.provider.cloudmanager.method.cloud.AddRemoveFavoriteMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.MethodOperationHelper;
import com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.base.GlobalBaseMoveCopyTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.copy.GlobalCopyCloudTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.copy.GlobalCopyLocalTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.move.GlobalMoveCloudTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.move.GlobalMoveLocalTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.DeleteMethod;
import com.miui.gallery.storage.constants.StorageConstants;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import androidx.sqlite.db.SupportSQLiteDatabase;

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
        if (count > 0) {
            // The album's pins and the pages that show it hear the new name.
            GalleryPersistEventHelper.postAlbumUpdatePersistEvent(albumId);
        }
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
     * Hands the favorite mark of a media over to the row that replaces it (a moved synced media gets a new row).
     *
     * @return the new id, or -1 when the method failed
     */
    public static long replaceFavoritesById(Context context, long originId, long newId) {
        Bundle extras = new Bundle();
        extras.putInt("add_remove_by", 0);
        extras.putLongArray("extra_src_media_ids", new long[]{originId, newId});
        Bundle result = new Bundle();
        try {
            new AddRemoveFavoriteMethod().doExecute(context, GalleryDBHelper.getInstance().getWritableDatabase(),
                    MediaManager.getInstance(), UUID.randomUUID().toString(), extras, result, new ArrayList<>());
        } catch (Exception e) {
            DefaultLogger.e(TAG, "replaceFavoritesById failed", e);
            return -1L;
        }
        long[] ids = result.getLongArray("ids");
        return ids != null && ids.length == 1 ? ids[0] : -1L;
    }

    /**
     * Moves (deleteOrigin) or copies the media (cloud table ids) into the album through the cloud manager's
     * add-to-album tasks: the file goes into the album's folder (a name taken there gets a number) and the row
     * follows it (a never-synced media keeps its row, a synced one and a copy get a new row). The media are
     * operated on as a user operation: one whose file work runs elsewhere is tried again.
     *
     * @return one result per id, in order: the id when done, else an error code (-100 no such media, -101 the
     * file could not be written, -103 the album has this content already, -111 the camera still processes it,
     * -115 it is being recovered, -118 it is in the album already, -128 its file is gone); null when the album
     * has no folder or the method failed
     */
    public static long[] move(Context context, long albumId, boolean deleteOrigin, long[] ids)
            throws StoragePermissionMissingException {
        SupportSQLiteDatabase db = GalleryDBHelper.getInstance().getWritableDatabase();
        try (Cursor album = db.query("SELECT localPath FROM album WHERE _id = ?", new Object[]{albumId})) {
            if (!album.moveToFirst() || album.isNull(0)) {
                DefaultLogger.w(TAG, "move: album %d has no folder", albumId);
                return null;
            }
        }
        MediaManager mediaManager = MediaManager.getInstance();
        long[] results;
        try {
            results = MethodOperationHelper.handleBatchRetryOperation(TAG, ids, (cloudIds, runningIds) -> {
                long[] answers = new long[cloudIds.length];
                for (int i = 0; i < cloudIds.length; i++) {
                    answers[i] = runningIds.contains(cloudIds[i]) ? MethodOperationHelper.RESULT_RUNNING
                            : addToAlbum(context, db, mediaManager, albumId, deleteOrigin, cloudIds[i]);
                }
                return answers;
            });
        } catch (StoragePermissionMissingException e) {
            throw e;
        } catch (Exception e) {
            DefaultLogger.e(TAG, "move to album %d failed", albumId, e);
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(GalleryContract.Cloud.CLOUD_URI, null, 32768);
        resolver.notifyChange(GalleryContract.Media.URI, null, 32768);
        resolver.notifyChange(GalleryContract.Album.URI, null, 32768);
        return results;
    }

    private static long addToAlbum(Context context, SupportSQLiteDatabase db, MediaManager mediaManager,
            long albumId, boolean deleteOrigin, long id) throws Exception {
        try (Cursor cursor = db.query("SELECT " + String.join(", ", Contracts.PROJECTION) + " FROM cloud WHERE _id = ?",
                new Object[]{id})) {
            if (cursor == null || !cursor.moveToFirst()) {
                return -100L;
            }
            Map<Long, Long> result = new HashMap<>();
            boolean synced = !cursor.isNull(4) && !cursor.getString(4).isEmpty();
            GlobalBaseMoveCopyTask task = deleteOrigin
                    ? (synced ? new GlobalMoveCloudTask(context, cursor, result, albumId)
                    : new GlobalMoveLocalTask(context, cursor, result, albumId))
                    : (synced ? new GlobalCopyCloudTask(context, cursor, result, albumId)
                    : new GlobalCopyLocalTask(context, cursor, result, albumId));
            task.run(db, mediaManager);
            Long answer = result.get(id);
            return answer != null ? answer : -101L;
        }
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

    /** Deletes the media at these paths with the delete method's default reason. */
    public static long[] delete(Context context, String[] paths) {
        Bundle extras = new Bundle();
        extras.putInt("delete_by", 1);
        extras.putStringArray("extra_paths", paths);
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
