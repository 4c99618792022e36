/*
 * Recovers a single trash item back into the gallery and refuses a cloud id that is already in the
 * running set. The prepare step resolves the target album. It reuses an entry cached by album path
 * in the RecoveryOperationData, or else looks up the path, creates the folder and album row if
 * needed, and caches the result for later items. Subclasses supply executeRecovery, which is the
 * only work execute does. The running-id set and mData are kept by reference from the caller, not
 * copied.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.CursorTask2;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.batch.RecoveryOperationData;
import com.miui.gallery.scanner.core.model.OwnerAlbumEntry;
import com.miui.gallery.scanner.core.scanner.MediaScannerHelper;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseRecoveryById extends CursorTask2 {
    public TrashBinItem mTrashBinItem;
    public RecoveryOperationData mData;
    /**
     * Key into mData.cloudItemMap for this item's cloud record.
     */
    public int mIndex;
    public Set<Long> mRunningIds;

    public BaseRecoveryById(Context context, int index, Set<Long> ids, TrashBinItem trashBinItem, RecoveryOperationData data) {
        super(context, null);
        mTrashBinItem = trashBinItem;
        mData = data;
        mIndex = index;
        mRunningIds = ids;
        // A null set is replaced by an empty one so that verify can always call contains on it.
        if (mRunningIds == null) {
            mRunningIds = new HashSet<>();
        }
    }

    @Override
    public long verify(SupportSQLiteDatabase db, MediaManager mediaManager) throws Exception {
        // This cloud id is already being handled
        if (mRunningIds.contains(mTrashBinItem.getCloudId())) {
            return -123;
        }
        return -1;
    }

    @Override
    public void postPrepare(SupportSQLiteDatabase db, MediaManager mediaManager) throws StoragePermissionMissingException {}

    @Override
    public void doPrepare(SupportSQLiteDatabase db, MediaManager mediaManager) {
        // Preparing for recovery consists only of resolving and caching the target album.
        handleAlbum();
    }

    @Override
    public final long execute(SupportSQLiteDatabase db, MediaManager mediaManager) {
        return executeRecovery();
    }

    public abstract long executeRecovery();

    public final void handleAlbum() {
        try (FileOperation op = FileOperation.begin("BaseRecovery", "handleAlbum")) {
            String albumPath = queryAlbumPath();
            OwnerAlbumEntry ownerAlbumEntry = null;
            if (!TextUtils.isEmpty(albumPath)) {
                mTrashBinItem.setAlbumPath(albumPath);
                // A hit in albumEntryMap means an earlier item already resolved this path, so the
                // rest of the method is skipped.
                ownerAlbumEntry = mData.albumEntryMap.get(mTrashBinItem.getAlbumPath());
            }

            if (ownerAlbumEntry == null) {
                // When no path is known, the item falls back to the standard Pictures directory
                // name.
                albumPath = TextUtils.isEmpty(albumPath) ? Environment.DIRECTORY_PICTURES : albumPath;
                RecoveryOperationData.RecoveryCloudItem cloudItem = mData.cloudItemMap.get(mIndex);
                // -1000 marks an item that belongs to no real album
                if (mTrashBinItem.getAlbumLocalId() == -1000L || (cloudItem != null && cloudItem.localGroupId == -1000L)) {
                    // These items get a synthetic entry with id -1000 and server id "1000" instead
                    // of a scanned folder, so no directory is created for them.
                    ownerAlbumEntry = new OwnerAlbumEntry();
                    ownerAlbumEntry.mServerID = Long.toString(1000L);
                    ownerAlbumEntry.mId = -1000L;
                } else {
                    String recoveryTargetPath = StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(),
                            albumPath);
                    if (!new File(recoveryTargetPath).exists()) {
                        // A missing target folder under primary storage is created before the
                        // album is queried or inserted for it.
                        op.ensureDirAction(recoveryTargetPath, false).run();
                    }
                    ownerAlbumEntry = MediaScannerHelper.queryOrInsertAlbum(mContext, recoveryTargetPath);
                    if (ownerAlbumEntry == null) {
                        DefaultLogger.w("BaseRecovery", "query or insert album for [%s] failed.", recoveryTargetPath);
                        // On failure nothing is cached, so the next item with the same path
                        // repeats the lookup.
                        return;
                    }
                    // Albums whose localFlag is 2 or -1 have the flag rewritten: 8 when the album
                    // has no server id, 0 when it has one.
                    if (ownerAlbumEntry.mLocalFlag == 2 || ownerAlbumEntry.mLocalFlag == -1) {
                        ContentValues values = new ContentValues();
                        if (TextUtils.isEmpty(ownerAlbumEntry.mServerID)) {
                            values.put("localFlag", Integer.valueOf(8));
                        } else {
                            values.put("localFlag", Integer.valueOf(0));
                        }
                        SafeDBUtil.safeUpdate(mContext, GalleryContract.Album.URI, values, "_id=" + ownerAlbumEntry.mId, null);
                    }
                }
                mTrashBinItem.setAlbumPath(albumPath);
                // Caching under the item's path lets later items that share the mData reuse this
                // entry. The path is set on the item first so the key matches what getAlbumPath
                // returns.
                mData.albumEntryMap.put(mTrashBinItem.getAlbumPath(), ownerAlbumEntry);
            }
        }
    }

    public final String queryAlbumPath() {
        String albumPath = null;
        if (mTrashBinItem.getAlbumPath() == null) {
            // For an item with a positive album local id, the lookup uses the cloud record's
            // localGroupId, not the item's own album id. A missing cloud record yields null.
            if (mTrashBinItem.getAlbumLocalId() > 0) {
                RecoveryOperationData.RecoveryCloudItem cloudItem = mData.cloudItemMap.get(mIndex);
                if (cloudItem == null) {
                    DefaultLogger.e("BaseRecovery", "queryAlbumPath error -> no cloudItem for trashId[%s] and cloudId[%s]", mTrashBinItem.getId(), mTrashBinItem.getCloudId());
                    return null;
                }
                albumPath = queryAlbumLocalPathbyId(mContext, "_id", String.valueOf(cloudItem.localGroupId));
            } else {
                // Otherwise the album server id is used when present, and the non-positive local
                // id is the last key tried.
                if (mTrashBinItem.getAlbumServerId() != null) {
                    albumPath = queryAlbumLocalPathbyId(mContext, "serverId", mTrashBinItem.getAlbumServerId());
                } else {
                    albumPath = queryAlbumLocalPathbyId(mContext, "_id", String.valueOf(mTrashBinItem.getAlbumLocalId()));
                }
            }
        } else {
            albumPath = mTrashBinItem.getAlbumPath();
        }
        return albumPath;
    }

    public final String queryAlbumLocalPathbyId(Context context, String columnName, String columnData) {
        String localPath = null;
        Cursor cursor = null;
        try {
            String[] cloumns = new String[]{"localPath"};
            String sql = columnName + "=?";
            String[] param = new String[]{String.valueOf(columnData)};
            // The album cache is tried first. When it returns no row, its cursor is closed before
            // the content resolver query replaces it, because finally closes only the last cursor.
            cursor = AlbumCacheManager.getInstance().query(cloumns, sql, param, null, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                localPath = cursor.getString(0);
            } else {
                if (null != cursor) {
                    cursor.close();
                }
                cursor = context.getContentResolver().query(GalleryContract.Album.URI, cloumns, sql, param, null);
                if (null != cursor && cursor.moveToFirst()) {
                    localPath = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            // Query errors are logged and yield null, the same result as finding no matching
            // album.
            DefaultLogger.w("BaseRecovery", "query album error:" + e);
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return localPath;
    }
}
