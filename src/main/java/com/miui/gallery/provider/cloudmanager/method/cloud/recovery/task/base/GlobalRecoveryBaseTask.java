/*
 * Resolves, for each cloud item being taken out of the trash, the album and folder it should go
 * back to, and sends the change notices that follow a recovery. initAndCheckRecoveryAlbum first
 * loads every album row through queryAllAlbumInfo. It then matches each item to an album by group
 * id or by parent folder. Where no usable album is found, it builds a new one, creating the folder
 * and album row. Subclasses run their own executeBatch and then call the notify methods with the
 * items that were recovered.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseBatchTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.scanner.core.model.Entry;
import com.miui.gallery.scanner.core.scanner.MediaScannerHelper;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.sync.google.utils.GoogleSyncUtil;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回收站恢复任务基类，统一处理相册复原及恢复后的通知
 */
public abstract class GlobalRecoveryBaseTask extends GlobalBaseBatchTask<GlobalCloudItem> {


    public GlobalRecoveryBaseTask(Context context, List<GlobalCloudItem> mediaKeys, Map<Long, Long> idOffsetMap) {
        super(context, mediaKeys, idOffsetMap);
    }


    /**
     * 处理成Map，方便提取使用
     *
     * @return Key:MediaStoreFileId Value:Item
     */
    public Map<Long, GlobalCloudItem> getMediaKeyMap(List<GlobalCloudItem> itemList) {
        // A null or empty list yields a new empty map, so callers can look up keys without a null
        // check.
        if (itemList == null || itemList.size() == 0) return new HashMap<>();
        Map<Long, GlobalCloudItem> rst = new HashMap<>();
        // Items are keyed by MediaStoreFileId; if two items share that id, the later one replaces
        // the earlier.
        itemList.forEach(item -> rst.put(item.getMediaStoreFileId(), item));
        return rst;
    }

    /**
     * notify和子类实现无关，放这里
     *
     * @param validTrashItems 恢复的数据
     */
    public final void notifyTrashUpdate(List<GlobalCloudItem> validTrashItems) {
        final List<Uri> trashItemUriList = new ArrayList<>();
        // Each URI points at the trash_bin path with the item's cloud id as the _id query
        // parameter, one URI per recovered item.
        validTrashItems.forEach(item -> trashItemUriList.add(
                GalleryContract.AUTHORITY_URI
                        .buildUpon()
                        .appendPath("trash_bin")
                        .appendQueryParameter("_id", String.valueOf(item.getCloudId()))
                        .build()));

        // All URIs go out in a single notifyChange call flagged as deletions, because the rows
        // have left the trash view; the trash-count check is posted afterwards.
        GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashItemUriList, null, ContentResolver.NOTIFY_DELETE);
        GalleryForegroundEventHelper.postCheckIfTrashCountChange();
    }

    /**
     * updateBatch 通用
     */
    public final void notifyCloudUpdate(SupportSQLiteDatabase supportSQLiteDatabase, List<GlobalCloudItem> validTrashItems) {
        // The selection is built from cloud ids, so an empty or null list passes an empty string
        // as the selection.
        MediaManager.getInstance().insertBatchAndNotify(supportSQLiteDatabase, getCloudIdSelectionFromTrashItems(validTrashItems), null);
    }

    public final void notifySyncRecovery(List<GlobalCloudItem> validTrashItems) {
        // Null or empty input does nothing, so no sync request is made for an empty batch.
        if (validTrashItems != null && !validTrashItems.isEmpty()) {
            List<String> googleIdList = new ArrayList<>(validTrashItems.size());
            validTrashItems.forEach(item -> googleIdList.add(item.getGoogleMediaId()));
            GoogleSyncUtil.INSTANCE.restoreFromTrash(googleIdList);
        }
    }

    /**
     * Example: items with cloud ids 5 and 7 give "_id IN (5,7 ) "; a null or empty list gives "".
     */
    public final String getCloudIdSelectionFromTrashItems(List<GlobalCloudItem> validTrashItems) {
        if (validTrashItems != null && validTrashItems.size() > 0) {
            // The flag puts a comma before every id except the first.
            boolean isFirstId = true;
            StringBuilder cloudIdSelection = new StringBuilder("_id IN (");
            for (GlobalCloudItem trashItem : validTrashItems) {
                if (isFirstId) {
                    isFirstId = false;
                } else {
                    cloudIdSelection.append(",");
                }
                cloudIdSelection.append(trashItem.getCloudId());
            }
            cloudIdSelection.append(" ) ");
            return cloudIdSelection.toString();
        } else {
            return "";
        }
    }


    /**
     * @return key:cloudId value:Pair<Item, Album>
     */
    public Map<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> initAndCheckRecoveryAlbum(SupportSQLiteDatabase supportSQLiteDatabase, List<GlobalCloudItem> cloudItems) {
        // The map is keyed by cloud id; a null or empty input returns it empty without touching
        // the album table or the file system.
        Map<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> rst = new HashMap<>();
        if (cloudItems == null || cloudItems.isEmpty()) return rst;
        List<Long> albumIdIn = new ArrayList<>(cloudItems.size());
        cloudItems.forEach(item -> albumIdIn.add(item.getLocalGroupId()));
        // All album rows are read once up front, so matching each item is an in-memory lookup.
        Map<Long, RecoveryAlbumItem> recoveryAlbumItemMap = queryAllAlbumInfo(supportSQLiteDatabase);
        // One file operation spans the loop, so every folder this batch creates is made under the
        // same operation tag.
        try (FileOperation op = FileOperation.begin("galleryAction_Method_GlobalRecoveryBaseTask", "GlobalRecoveryBaseTask")) {
            for (GlobalCloudItem item : cloudItems) {
                // The item's parent folder, turned into a path relative to storage, is what an
                // album's albumDir is compared against.
                String parentPath = StorageUtils.getRelativePath(mContext, BaseFileUtils.getParentFolderPath(item.getLocalFile()));
                RecoveryAlbumItem albumItem = null;
                // A positive group id, or an item with no local file, is matched by album id
                // first; a non-positive group id with a file is matched only by folder path.
                if (item.getLocalGroupId() > 0 || TextUtils.isEmpty(item.getLocalFile())) {
                    albumItem = recoveryAlbumItemMap.get(item.getLocalGroupId());
                    // When the id lookup fails but a file path exists, the parent folder is tried
                    // as a fallback.
                    if (albumItem == null && !TextUtils.isEmpty(item.getLocalFile())) {
                        albumItem = getAlbumByPath(recoveryAlbumItemMap, albumItem, parentPath);
                    }
                } else {
                    albumItem = getAlbumByPath(recoveryAlbumItemMap, albumItem, parentPath);
                }
                // An album with no directory counts the same as no album, so a fresh item is built
                // that must be inserted.
                if (albumItem == null || TextUtils.isEmpty(albumItem.albumDir)) {
                    albumItem = new RecoveryAlbumItem();
                    // A blank parent folder falls back to the standard Pictures directory.
                    albumItem.albumDir = TextUtils.isEmpty(parentPath.trim()) ? Environment.DIRECTORY_PICTURES : parentPath;
                    albumItem.isNeedInsert = true;
                } else {
                    // An existing album whose localFlag is 2 or -1 is set to 8 through the album
                    // content URI before items go back into it.
                    if (albumItem.localFlag == 2 || albumItem.localFlag == -1) {
                        // 相册表复原
                        ContentValues values = new ContentValues();
                        values.put("localFlag", 8);
                        SafeDBUtil.safeUpdate(mContext, GalleryContract.Album.URI, values, "_id=" + albumItem.ablumId, null);
                    }
                }
                // The destination is absolute; see getRecoveryDestFolder for the secret-album
                // case.
                String localFilePath = getRecoveryDestFolder(item, albumItem.albumDir);
                if (albumItem.isNeedInsert) {
                    // 本地文件夹不存在，需创建
                    if (!new File(localFilePath).exists()) {
                        // The directory is created only for albums marked for insertion and only
                        // when it is not already on disk.
                        op.ensureDirAction(localFilePath, false).run();
                    }
                }
                if (albumItem.isNeedInsert) {
                    // 本地无对应相册时, query or insert
                    Entry entry = MediaScannerHelper.queryOrInsertAlbum(mContext, localFilePath);
                    if (entry == null) {
                        DefaultLogger.w("galleryAction_Method_GlobalRecoveryBaseTask", "query or insert album for [%s] failed.", localFilePath);
                    } else {
                        albumItem.ablumId = entry.mId;
                    }
                }
                albumItem.folderPath = localFilePath;
                // Every input item gets an entry, including those whose album could not be
                // inserted.
                rst.put(item.getCloudId(), new Pair<>(item, albumItem));
            }
        }
        return rst;
    }

    /**
     * 查找path对应的相册
     *
     * @return 找到的相册，否则返回传入的albumItem
     */
    public static RecoveryAlbumItem getAlbumByPath(Map<Long, RecoveryAlbumItem> albumItemMap, RecoveryAlbumItem albumItem, String parentPath) {
        // A null path returns the passed-in album unchanged, which is null in the calls above.
        if (parentPath == null) return albumItem;
        for (RecoveryAlbumItem album : albumItemMap.values()) {
            // Matching ignores case, so "DCIM/Camera" matches an album dir of "dcim/camera"; the
            // first match found in the map wins.
            if (parentPath.equalsIgnoreCase(album.albumDir)) {
                return album;
            }
        }
        return albumItem;
    }

    /**
     * @param albumDir 相册相对路径
     * @return 恢复数据所在的路径
     */
    public final String getRecoveryDestFolder(GlobalCloudItem item, String albumDir) {
        // Items in group -1000 always go to the secret-album folder in prior storage, whatever
        // albumDir was passed.
        if (item.getLocalGroupId() == -1000L) {
            // 隐私相册数据都放到隐私空间内
            return StorageUtils.getPathInPriorStorage("MIUI/Gallery/cloud/secretAlbum");
        } else return StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(), albumDir);
    }

    /**
     * 查询相册表，得到相册id与相册信息（含相对路径）的映射
     */
    public final Map<Long, RecoveryAlbumItem> queryAllAlbumInfo(SupportSQLiteDatabase supportSQLiteDatabase) {
        Map<Long, RecoveryAlbumItem> albumIdWithInfo = new HashMap<>();
        final SupportSQLiteQuery supportSQLiteQuery = SupportSQLiteQueryBuilder
                .builder("album")
                .columns(RecoveryAlbumItem.PROJECTION)
                .selection(null, null)
                .create();

        // An empty album table leaves the cursor unable to move to first, so an empty map is
        // returned.
        try (Cursor cursor = supportSQLiteDatabase.query(supportSQLiteQuery)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    RecoveryAlbumItem item = RecoveryAlbumItem.createFromCursor(cursor);
                    // Album -1000 always gets the fixed secret-album dir; any other row without
                    // localPath gets a path derived from its name, read from column 2 of
                    // PROJECTION.
                    if (item.ablumId == -1000L) {
                        // 隐私空间不一样 特殊处理
                        item.albumDir = "MIUI/Gallery/cloud/secretAlbum";
                    } else if (TextUtils.isEmpty(item.albumDir)) {
                        // 无路径时由相册名生成相对路径
                        item.albumDir = Util.genRelativePath(cursor.getString(2), false);
                    }
                    // Rows are keyed by album _id, which is what item group ids are looked up
                    // against.
                    albumIdWithInfo.put(item.ablumId, item);
                } while (cursor.moveToNext());
            }
        }
        return albumIdWithInfo;
    }


    /**
     * Carries one album's row data plus the values worked out during recovery: whether it must be
     * inserted and its absolute folder.
     */
    public static class RecoveryAlbumItem {
        public long ablumId;
        public String albumDir;
        public String albumName;
        /**
         * True only for albums built in initAndCheckRecoveryAlbum because no usable row existed;
         * it drives folder creation and the scanner insert.
         */
        public boolean isNeedInsert;
        /**
         * 相册 localFlag
         */
        public long localFlag;
        /**
         * 相册绝对地址 由albumDir转换过来
         */
        public String folderPath;
        /**
         * Column order must stay in step with the indices used in createFromCursor and with the
         * name read at index 2 in queryAllAlbumInfo.
         */
        public final static String[] PROJECTION = new String[]{"_id", "localPath", "name", "localFlag"};

        public static RecoveryAlbumItem createFromCursor(Cursor cursor) {
            RecoveryAlbumItem item = new RecoveryAlbumItem();
            item.ablumId = cursor.getLong(0);
            item.albumDir = cursor.getString(1);
            item.albumName = cursor.getString(2);
            item.localFlag = cursor.getLong(3);
            return item;
        }
    }


}
