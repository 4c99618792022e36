/*
 * Removes the favorite mark from one cloud item. Inside one non-exclusive transaction it deletes
 * the item's favorites row and adjusts the edited-columns element on its cloud row. Without a
 * Google media id that element ends up stripped. With a media id, the element is appended only
 * when no remaining row sharing that id is a favorite. After commit it removes the id from the
 * media cache, requests an unfavorite sync only in that last case, mirrors the state to the media
 * store, and records the handling.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.favoriate.task.remove;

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
 * 移除标星
 */
public class GlobalRemoveFavoriateTask extends GlobalFavoriateBaseTask{

    public GlobalRemoveFavoriateTask(Context context, GlobalCloudItem item, Map<Long, Long> creates) {
        super(context, item, creates);
    }

    @Override
    public String getInvokerTag() {
        return GlobalRemoveFavoriateTask.class.getSimpleName();
    }

    @Override
    public void executeItem(SupportSQLiteDatabase db, MediaManager mediaManager, GlobalCloudItem item) throws Exception {
        boolean isProcessCloudQueryMedia = false;
        try {
            db.beginTransactionNonExclusive();
            // 移除该项的标星
            List<Long> cloudIds = new ArrayList<>();
            cloudIds.add(item.getCloudId());
            // Deletes unconditionally; if the item had no favorites row, nothing changes.
            deleteFavoritesTableById(db, cloudIds);
            if (!TextUtils.isEmpty(item.getServerId())) {
                // If the append below also runs, it strips the element before appending, so the
                // column still holds one copy.
                markEditColumnsFavoriate(db, item.getCloudId());
            }

            // 查询具有相同MediaId，且非脏数据的
            if (TextUtils.isEmpty(item.getGoogleMediaId())) {
                // For an item with a server id but no media id, this strips the element that was
                // appended just above, so the column ends without it.
                markEditColumnsWithoutFavoriate(db, item.getCloudId());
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
                        // The threshold is 1, not 2 as in the add task, because this item's row is
                        // already deleted. Any remaining favorite sharing the media id keeps that
                        // media favorited, so no unfavorite sync is requested.
                        if (queryFavorites.size() >= 1) {
                            // 仍存在对应的标星项时，不再标记编辑列及通知云端取消标星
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
            db.endTransaction();
        }
        // Runs after commit. Unlike the add path, it runs for the item whether or not a favorites
        // row existed.
        mediaManager.removeFromFavorites(item.getCloudId());
        if (isProcessCloudQueryMedia) {
            notifySyncUnFavoriate(item.getGoogleMediaId());
        }
        processMediaStoreFav(db, item);
        FileHandleRecordHelper.recordHandleRemoveFavoriate(item.getLocalFile(), getInvokerTag(), item.getCloudId(), 0, item.getMediaStoreFileId());
        fillResult(item.getCloudId(), item.getCloudId());
    }

    /**
     * A private copy of the add task's helper that passes false. The original file is used first,
     * then the thumbnail, and nothing is synced if neither exists.
     */
    private static void processMediaStoreFav(SupportSQLiteDatabase db, GlobalCloudItem item) {
        if (db == null || item == null ) {
            return;
        }
        String filePath = item.getLocalFile();
        String thumbnailPath = item.getThumbnailFile();
        long cloudId = item.getCloudId();
        try (FileOperation fileOperation = FileOperation.begin(GlobalRemoveFavoriateTask.class.getSimpleName(), "queryCloudPathByCloudId")) {
            DocumentFile queryFile = fileOperation.getDocumentFile(filePath, IStoragePermissionStrategy.Permission.QUERY);
            DocumentFile queryTFile = fileOperation.getDocumentFile(thumbnailPath, IStoragePermissionStrategy.Permission.QUERY);
            if (queryFile != null && queryFile.exists()) {
                FavoriteSync.syncFavoriteItem(db, cloudId, filePath, false);
            }else if (queryTFile != null && queryTFile.exists()) {
                FavoriteSync.syncFavoriteItem(db, cloudId, thumbnailPath, false);
            }
        }
    }
}
