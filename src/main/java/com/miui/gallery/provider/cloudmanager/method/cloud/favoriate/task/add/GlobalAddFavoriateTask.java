/*
 * Marks one cloud item as a favorite. Inside a single non-exclusive transaction it updates or
 * inserts the item's favorites row. It then appends the edited-columns element to the item's cloud
 * row: always when the item has no Google media id, and otherwise only when fewer than two rows
 * sharing that media id are favorites. After commit it adds newly inserted ids to the media cache
 * and records the handling. It requests a favorite sync only if the cloud row was marked under a
 * media id, then mirrors the state to the media store.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.favoriate.task.add;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.mediastore.FavoriteSync;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.favoriate.task.base.GlobalFavoriateBaseTask;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.FileHandleRecordHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * 添加标星
 */
public class GlobalAddFavoriateTask extends GlobalFavoriateBaseTask{

    public GlobalAddFavoriateTask(Context context, GlobalCloudItem item, Map<Long, Long> creates) {
        super(context, item, creates);
    }

    @Override
    public String getInvokerTag() {
        return GlobalAddFavoriateTask.class.getSimpleName();
    }

    @Override
    public void executeItem(SupportSQLiteDatabase db, MediaManager mediaManager, GlobalCloudItem item) {
        // Becomes true only when the item has a media id and the favorite count check below
        // passes. It gates both the edited-column mark inside the transaction and the sync request
        // after commit.
        boolean isProcessCloudQueryMedia = false;
        List<Long> cloudIds = new ArrayList<>();
        // After removeAll below, this list holds only ids that had no favorites row. Only those
        // ids are later pushed into the media cache.
        cloudIds.add(item.getCloudId());
        try {
            db.beginTransactionNonExclusive();
            // 查询之前是否标过星
            Set<Long> favoritesCloudIds = queryExistFavoritesTableById(db, cloudIds);
            if (favoritesCloudIds.size() > 0) {
                ContentValues update = new ContentValues();
                // An existing row gets a fresh time and flag instead of a second insert for the
                // same id.
                update.put("dateFavorite", System.currentTimeMillis());
                update.put("isFavorite", 1);
                // 针对已存在的标星进行更新
                updateFavoriateByIds(db, new ArrayList<>(favoritesCloudIds), update);
            }
            // 移除已存在的标星，剩下的进行插入
            cloudIds.removeAll(favoritesCloudIds);
            // 进行标星插入
            if (cloudIds.size() > 0) {
                // One ContentValues is reused for every insert. cloud_id is overwritten on each
                // pass, so each insert carries only the current id.
                ContentValues insert = new ContentValues();
                insert.put("dateFavorite", System.currentTimeMillis());
                insert.put("isFavorite", 1);
                insert.put("source", 1);
                cloudIds.forEach(new Consumer<Long>() {
                    @Override
                    public void accept(Long cloudId) {
                        insert.put("cloud_id", cloudId);
                        insertFavoriateByIds(db, insert);
                    }
                });
            }
            if (TextUtils.isEmpty(item.getGoogleMediaId())) {
                markEditColumnsFavoriate(db, item.getCloudId());
            }else {
                isProcessCloudQueryMedia = true;
                List<GlobalCloudItem> queryItems = querySameMediaIdCloudItems(db, item.getGoogleMediaId());
                if (queryItems != null && queryItems.size() > 0) {
                    List<Long> queryIds = new ArrayList<>(queryItems.size());
                    queryItems.forEach(new Consumer<GlobalCloudItem>() {
                        @Override
                        public void accept(GlobalCloudItem cloudItem) {
                            queryIds.add(cloudItem.getCloudId());
                        }
                    });
                    Set<Long> queryFavorites = queryExistFavoritesTableById(db, queryIds);
                    if (queryFavorites != null ) {
                        // The count includes this item's own row when it passes the query's
                        // filter, because its favorites row was written above. For example, this
                        // item plus one other favorite sharing the media id gives 2, so neither
                        // the mark nor the sync happens.
                        if (queryFavorites.size() >= 2) {
                            // 存在两个或以上的标星项时，不再标记编辑列及通知云端同步
                            isProcessCloudQueryMedia = false;
                        }
                    }
                }
                if (isProcessCloudQueryMedia) {
                    markEditColumnsFavoriate(db, item.getCloudId());
                }
            }
            db.setTransactionSuccessful();
        }finally {
            // If setTransactionSuccessful was not reached, for example because a step above threw,
            // the transaction rolls back. The exception then propagates and none of the steps
            // below run.
            db.endTransaction();
        }
        // Runs after commit and only for ids that were inserted. An item that already had a
        // favorites row is not added to the media cache here.
        cloudIds.forEach(new Consumer<Long>() {
            @Override
            public void accept(Long cloudId) {
                mediaManager.insertToFavorites(cloudId);
            }
        });
        FileHandleRecordHelper.recordHandleAddFavoriate(item.getLocalFile(), getInvokerTag(), item.getCloudId(), 0, item.getMediaStoreFileId());
        if (isProcessCloudQueryMedia) {
            notifySyncFavoriate(item.getGoogleMediaId());
        }
        // Runs outside the transaction, after commit, using the same db handle.
        processMediaStoreFav(db, item);
        fillResult(item.getCloudId(), item.getCloudId());
    }

    /**
     * Mirrors favorite=true to the media store using the original file when it exists, else the
     * thumbnail. When neither exists, or db or item is null, nothing is synced. Being public and
     * static, it can be called without a task instance.
     */
    public static void processMediaStoreFav(SupportSQLiteDatabase db, GlobalCloudItem item) {
        if (db == null || item == null ) {
            return;
        }
        String filePath = item.getLocalFile();
        String thumbnailPath = item.getThumbnailFile();
        long cloudId = item.getCloudId();
        try (FileOperation fileOperation = FileOperation.begin(GlobalAddFavoriateTask.class.getSimpleName(), "queryCloudPathByCloudId")) {
            DocumentFile queryFile = fileOperation.getDocumentFile(filePath, IStoragePermissionStrategy.Permission.QUERY);
            DocumentFile queryTFile = fileOperation.getDocumentFile(thumbnailPath, IStoragePermissionStrategy.Permission.QUERY);
            if (queryFile != null && queryFile.exists()) {
                FavoriteSync.syncFavoriteItem(db, cloudId, filePath, true);
            }else if (queryTFile != null && queryTFile.exists()) {
                FavoriteSync.syncFavoriteItem(db, cloudId, thumbnailPath, true);
            }
        }
    }

}
