/*
 * Restores trashed items whose files are still listed in the platform media store by rewriting
 * their existing cloud rows in place. executeBatch calls markGlobalCloudItemListTrash with false
 * for all items, then asks the media store for each media store id's current file path; ids
 * without a path fail with -126. For the ids that have a path, updateLocalRecoveryStatusByMediaIds
 * rewrites the matching cloud rows in one transaction, using the albums that
 * initAndCheckRecoveryAlbum resolved. Cloud and trash listeners are then notified, and recovery
 * file-handle records are inserted last.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.MediaStoreUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.base.GlobalRecoveryBaseTask;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.OperationProcessingMediaHelper;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class GlobalLocalRecoveryTask extends GlobalRecoveryBaseTask {

    public GlobalLocalRecoveryTask(Context context, List<GlobalCloudItem> items, Map<Long, Long> allAlbumsMap) {
        super(context, items, allAlbumsMap);
    }

    @Override
    public String getInvokerTag() {
        return "GlobalLocalRecoveryTask";
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager manager, List<GlobalCloudItem> items) throws Exception {
        if (items == null || items.isEmpty()) {
            DefaultLogger.e(getInvokerTag(), "recovery error, no need to recovery for no items");
            return;
        }
        // Keyed by media store file id, because these keys are later matched against
        // item.getMediaStoreFileId() and used to query paths.
        Map<Long, GlobalCloudItem> existItem = getMediaKeyMap(items);
        // This is a copy, so removing the ids that were found leaves only the ids that got no
        // path, without changing existItem.
        Set<Long> waitRecoveryMediaStoreIds = new HashSet<>(existItem.keySet());
        GlobalCloudUtils.markGlobalCloudItemListTrash(items, false);
        Map<Long, String> existFilePaths = MediaStoreUtils.queryMediaFilePath(new ArrayList<>(existItem.keySet()), false);
        if (existFilePaths.size() > 0) {
            // Marks the found paths so they are not scanned while this task writes their rows
            // itself.
            OperationProcessingMediaHelper.getInstance().addNoNeedScanItems(new ArrayList<>(existFilePaths.values()));
        }
        // When no path comes back at all, every item gets -126 and no cloud row is touched.
        if (existFilePaths.isEmpty()) {
            DefaultLogger.e(getInvokerTag(), "recovery error, no need to recovery for makr file path no return [%s]", StringUtils.join("-", new ArrayList<>(waitRecoveryMediaStoreIds)));
            items.forEach(global -> fillResult(global.getCloudId(), -126L));
            return;
        }
        // What is left are the ids with no path; e.g. ids {10, 11, 12} with paths for 10 and 12
        // leave {11}, whose item gets -126 while 10 and 12 go on.
        waitRecoveryMediaStoreIds.removeAll(existFilePaths.keySet());
        if (waitRecoveryMediaStoreIds.size() > 0) {
            DefaultLogger.e(getInvokerTag(), "recovery error, no need to recovery for makr file path no return [%s]", StringUtils.join("-", new ArrayList<>(waitRecoveryMediaStoreIds)));
            waitRecoveryMediaStoreIds.forEach(mid -> fillResult(existItem.get(mid).getCloudId(), -126L));
        }
        // Pairs each item with its resolved recovery album; updateLocalRecoveryStatusByMediaIds
        // re-keys these pairs by media store id.
        Map<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> allAlbums = initAndCheckRecoveryAlbum(db, items);
        updateLocalRecoveryStatusByMediaIds(db, allAlbums, existFilePaths);
        List<FileHandleRecord> insertRecords = new ArrayList<>(items.size());
        List<GlobalCloudItem> notifyUpdateItems = new ArrayList<>(items.size());
        // Only items whose media store id got a path are notified and recorded; the rest are just
        // logged, having already received -126 above.
        items.forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem item) {
                if (existFilePaths.keySet().contains(item.getMediaStoreFileId())) {
                    notifyUpdateItems.add(item);
                    // The record keeps the item's trashed localFile and media store id, not the
                    // new path from the media store.
                    insertRecords.add(createFileHandlerRecord(
                        FileHandleRecordHelper.HandleType.HANDLE_RECOVERY,
                        getInvokerTag(),
                        item.getLocalFile(),
                        null,
                        item.getCloudId(),
                        0,
                        item.getMediaStoreFileId()
                    ));
                } else {
                    DefaultLogger.fd(getInvokerTag(), "recovery mark delete path fail cloudId[%s] - %s", item.getCloudId(), item.getLocalFile());
                }
            }
        });
        notifyCloudUpdate(db, notifyUpdateItems);
        notifyTrashUpdate(notifyUpdateItems);
        if (insertRecords.size() > 0) {
            GalleryEntityManager.getInstance().insert(insertRecords);
        }
    }

    /**
     * Rewrites the cloud rows of the media store ids in existFilePaths as recovered: delete and
     * expire times cleared, localFile set to the current media store path, and the album set when
     * one was resolved. It returns without touching the database when either map is invalid.
     */
    public final void updateLocalRecoveryStatusByMediaIds(SupportSQLiteDatabase db, Map<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> allAlbums, Map<Long, String> existFilePaths) {
        if (!BaseMiscUtil.isValid(existFilePaths) || !BaseMiscUtil.isValid(allAlbums)) {
            return;
        }
        try {
            // Re-keyed by media store id to match existFilePaths; if two pairs share an id, the
            // later one wins.
            Map<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> mediaIdItems = new HashMap<>();
            for (Pair<GlobalCloudItem, RecoveryAlbumItem> item : allAlbums.values()) {
                mediaIdItems.put(item.first.getMediaStoreFileId(), item);
            }
            // media_store_file_id -> cloud _id
            Map<Long, Long> cloudIds = SafeDBUtil.safeQuery(db, "cloud",
                    new String[]{"media_store_file_id", "_id"},
                    String.format("%s IN (%s)", "media_store_file_id", StringUtils.join(",", new ArrayList<>(existFilePaths.keySet()))),
                    null, null,
                    new SafeDBUtil.QueryHandler<Map<Long, Long>>() {
                        @Override
                        public Map<Long, Long> handle(Cursor cursor) {
                            // An empty result gives an empty map, so every update below falls back
                            // to matching on media_store_file_id.
                            if (cursor == null || !cursor.moveToFirst()) {
                                return Collections.emptyMap();
                            }
                            Map<Long, Long> map = new HashMap<>();
                            do {
                                // Column 0 is media_store_file_id and column 1 is _id, per the
                                // projection; if several rows share a media id, the last one read
                                // wins.
                                map.put(cursor.getLong(0), cursor.getLong(1));
                            } while (cursor.moveToNext());
                            return map;
                        }
                    });

            // All per-id updates commit together; if any throws, setTransactionSuccessful is
            // skipped and endTransaction rolls them all back.
            db.beginTransactionNonExclusive();
            for (Long mediaId : existFilePaths.keySet()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("localFlag", 8);
                contentValues.put("delete_time", 0);
                contentValues.put("expire_time", 0);
                contentValues.put("serverStatus", "custom");
                contentValues.put("localFile", existFilePaths.get(mediaId));
                Pair<GlobalCloudItem, RecoveryAlbumItem> pair = mediaIdItems.get(mediaId);
                // Without a resolved album, localGroupId is left out, so the row keeps its current
                // album.
                if (pair != null) {
                    contentValues.put("localGroupId", pair.second.ablumId);
                }
                Long cloudId = cloudIds.get(mediaId);
                // The fallback updates every cloud row that carries this media store id, not just
                // one.
                if (cloudId == null) {
                    DefaultLogger.e(getInvokerTag(), "no cloudId found for mediaStoreId[%s], update by mediaStoreId", mediaId);
                    db.update("cloud", SQLiteDatabase.CONFLICT_NONE, contentValues,
                            "media_store_file_id=?",
                            new String[]{String.valueOf(mediaId)});
                } else {
                    db.update("cloud", SQLiteDatabase.CONFLICT_NONE, contentValues,
                            "_id=?",
                            new String[]{String.valueOf(cloudId)});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DefaultLogger.e(getInvokerTag(), "sqlite error：" + e.getMessage());
            // Wrapped and rethrown so the calling batch fails rather than continuing as if the
            // rows were updated.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
}
