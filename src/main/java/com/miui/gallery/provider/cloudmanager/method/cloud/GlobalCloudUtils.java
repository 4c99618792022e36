/*
 * Static helpers linking gallery cloud rows with Android MediaStore entries. The ensure methods
 * turn a file or content uri into a file path and map it to a MediaStore id. They look up the
 * cloud row by media_store_file_id and, if it is absent, scan the file and query again. The mark
 * methods turn lists of GlobalCloudItem into one MediaStore batch that trashes, restores or purges
 * the matching entries, then pass per-operation failures to trackAndLogException.
 * updateMediaStoreIdByLocalFilePath writes a MediaStore id back onto cloud rows matched by local
 * path.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cloudmanager.Contracts;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlobalCloudUtils {

    /**
     * 根据输入 uri，查询对应的 cloud item id；
     *
     * @param uri 需要查询的 uri 输入参数
     * @return 查询结果，返回所在 uri 对资源在 cloud 数据库的 id，对应 cloud 数据库中 _id 字段；
     * *         如果查询不到，返回 -1
     */
    public static long ensureCloudItemIdByUri(final Uri uri) {
        DefaultLogger.i("GlobalCloudUtils", "ensureCloudItemIdByUri start for %s", uri);

        // A null uri returns before any database access.
        if (uri == null) {
            return -1;
        }

        Cursor cursor = null;
        try {
            // Goes through ensureCloudItemByUri, so a missing row can trigger a file scan on this
            // thread; only the _id of the first row is used.
            cursor = ensureCloudItemByUri(GalleryDBHelper.getInstance().getReadableDatabase(), uri);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("_id"));
            }

            DefaultLogger.w("GlobalCloudUtils", "ensureCloudItemIdByUri fail for uri[%s] -> %s");
            return -1;
        } catch (Exception e) {
            DefaultLogger.e("GlobalCloudUtils", "ensureCloudItemIdByUri fail for uri[%s] -> %s", uri, e);
            return -1;
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
    }

    /**
     * 根据输入 uri，查询对应的 cloud 数据库数据； 如果数据库数据不存在，则扫描输入的 uri，并将数据写入到 cloud 数据库；
     *
     * @param uri 需要查询的 uri 输入参数
     * @return 查询结果，可以为空；不为空时需注意处理后关闭游标；
     * @throws IllegalArgumentException 接口预期外的输入参数异常情况，需要调用方分类处理；
     */
    public static Cursor ensureCloudItemByUri(SupportSQLiteDatabase database, final Uri uri) throws IllegalArgumentException {
        if (uri == null) {
            return null;
        }

        // step1: 通过不同 scheme 的 uri，获取对应本地资源路径；如果本地资源路径不存在，则本流程无法继续；
        String mediaFilePath = null;
        String scheme = uri.getScheme();
        // A switch on a String throws NullPointerException when the uri has no scheme. Content
        // uris are resolved through MediaStore, file uris use their path directly, and anything
        // else is rejected.
        switch (scheme) {
            case ContentResolver.SCHEME_CONTENT:
                mediaFilePath = queryFilePathWithContentUri(uri);
                break;
            case ContentResolver.SCHEME_FILE:
                mediaFilePath = uri.getPath();
                break;

            default:
                throw new IllegalArgumentException();
        }

        // A null path from the content lookup ends the flow without touching the cloud table.
        if (mediaFilePath == null) {
            DefaultLogger.e("GlobalCloudUtils", "illegal query result on null path for uri[%s]", uri);
            return null;
        }

        return ensureCloudItemByPath(database, mediaFilePath);
    }

    /**
     * 根据输入文件路径，查询对应的 cloud 数据库数据； 如果数据库数据不存在，则扫描输入路径对应文件，并将数据写入到 cloud 数据库；
     *
     * @param mediaFilePath 文件路径，需要有读取权限
     * @return 查询结果，可以为空；不为空时需注意处理后关闭游标；
     */
    public static Cursor ensureCloudItemByPath(SupportSQLiteDatabase database, String mediaFilePath) throws IllegalArgumentException {
        DefaultLogger.i("GlobalCloudUtils", "ensureCloudItemByPath start for %s", mediaFilePath);

        if (mediaFilePath == null) {
            DefaultLogger.e("GlobalCloudUtils", "illegal query result on null path for path[%s]", mediaFilePath);
            return null;
        }

        // step2: 根据文件路径，查询对应的 mediaId；如果本地图库没有内容，则本流程无法继续
        long mediaId = com.miui.gallery.util.MediaStoreUtils.ensureQueryMediaIdByFilePath(GalleryApp.sGetAndroidContext(), mediaFilePath);
        if (mediaId <= 0) {
            DefaultLogger.e("GlobalCloudUtils", "illegal uri query result[%s] - [%s]", mediaId, mediaFilePath);
            return null;
        }

        // step3: 根据 localMediaId，查询对应的 cloudItem；如果存在访问结果，则可以返回已查询结果；
        Cursor cloudTableCursor = database.query(SupportSQLiteQueryBuilder.builder("cloud")
                .columns(Contracts.PROJECTION)
                .selection(String.format("%s = %s", "media_store_file_id", mediaId), null)
                .create());
        // A non-empty cursor is returned to the caller still open; an empty one is closed here
        // before scanning.
        if (cloudTableCursor != null && cloudTableCursor.getCount() > 0) {
            return cloudTableCursor;
        }
        if (cloudTableCursor != null) {
            cloudTableCursor.close();
        }

        // step4: 如果第 1、2 步执行成功，但第三步执行失败，则需要对接扫描，生成满足要求的条目数据；
        ScanResult scanResult = ScannerEngine.getInstance()
                .scanFile(GalleryApp.sGetAndroidContext(), mediaFilePath, 8);
        if (scanResult.getResult() != ScanResult.Result.SUCCESS) {
            DefaultLogger.e("GlobalCloudUtils", "scan file by uri fail");
            return null;
        }

        // step5: 对扫描完成后，再次查询 cloud 数据库，执行接口逻辑；
        Cursor scannedCursor = database
                .query(SupportSQLiteQueryBuilder.builder("cloud")
                        .columns(Contracts.PROJECTION)
                        .selection(String.format("%s = %s", "media_store_file_id", mediaId), null)
                        .create());
        if (scannedCursor == null) {
            DefaultLogger.e("GlobalCloudUtils", "query after scan fail");
            return null;
        }

        return scannedCursor;
    }

    /**
     * Only the MediaStore authority is accepted; any other authority throws
     * IllegalArgumentException, and a null authority fails in the String switch with
     * NullPointerException.
     */
    public static String queryFilePathWithContentUri(Uri contentUri) {
        if (contentUri == null) {
            throw new IllegalArgumentException();
        }
        final String authority = contentUri.getAuthority();
        switch (authority) {
            case MediaStore.AUTHORITY:
                return MediaStoreUtils.queryMediaFilePath(contentUri.toString());

            default:
                throw new IllegalArgumentException();
        }

    }

    /**
     * Builds one MediaStore operation per usable item and applies them as a single batch. isTrash
     * true marks entries trashed and false restores them, and getOpType labels the tracking to
     * match.
     */
    public static void markGlobalCloudItemListTrash(List<GlobalCloudItem> globalCloudItemList, boolean isTrash) {
        if (!BaseMiscUtil.isValid(globalCloudItemList)) {
            DefaultLogger.w("GlobalCloudUtils", "markGlobalCloudItemListTrash => empty globalCloudItemList");
            return;
        }
        List<ContentProviderOperation> operations = new ArrayList<>();
        for (GlobalCloudItem item : globalCloudItemList) {
            long mediaStoreId = item.getMediaStoreFileId();
            // Prefers the original file and falls back to the thumbnail path; items without a
            // positive MediaStore id or without either path are skipped with a warning.
            String mediaFilePath = TextUtils.isEmpty(item.getLocalFile()) ? item.getThumbnailFile() : item.getLocalFile();
            if (mediaStoreId < 1 || TextUtils.isEmpty(mediaFilePath)) {
                DefaultLogger.w("GlobalCloudUtils", "invalidate mediaStoreId[%s] or mediaFilePath[%s]", mediaStoreId, mediaFilePath);
                continue;
            }
            Uri rawUri = MediaStoreUtils.getMediaStoreUriByIdAndPath(mediaStoreId, mediaFilePath);
            if (rawUri == null) {
                DefaultLogger.e("GlobalCloudUtils", "invalidate uri for mediaStoreId[%s] and mediaFilePath[%s]", mediaStoreId, mediaFilePath);
                continue;
            }
            ContentProviderOperation operation = MediaStoreUtils.prepareMarkMediaStoreTrashOperation(rawUri, isTrash);
            if (operation == null) {
                continue;
            }
            operations.add(operation);
        }


        // If every item was skipped, no batch is sent and nothing is tracked.
        if (!BaseMiscUtil.isValid(operations)) {
            return;
        }
        // Starts as an empty array so the finally block can log and track even when applyBatch
        // throws; in that case the logged count is 0 and trackAndLogException returns at once.
        ContentProviderResult[] results = {};
        try {
            // The cast holds because operations was created as an ArrayList above.
            results = GalleryApp.sGetAndroidContext().getContentResolver().applyBatch(MediaStore.AUTHORITY, (ArrayList<ContentProviderOperation>) operations);
        } catch (OperationApplicationException | RemoteException exception) {
            DefaultLogger.e("GlobalCloudUtils", " mediaStore mark error, [%s].", exception.getMessage());
        } finally {
            DefaultLogger.d("GlobalCloudUtils", " mediaStore mark success, count [%s].", results.length);
            trackAndLogException(getOpType(isTrash), results);
        }
    }

    /**
     * Same item filtering and batch flow as markGlobalCloudItemListTrash, but each operation
     * purges the entry and tracking uses the markFilePurge type.
     */
    public static void markGlobalCloudItemListPurge(List<GlobalCloudItem> globalCloudItemList) {
        if (!BaseMiscUtil.isValid(globalCloudItemList)) {
            DefaultLogger.w("GlobalCloudUtils", "markGlobalCloudItemListPurge => empty globalCloudItemList");
            return;
        }
        List<ContentProviderOperation> operations = new ArrayList<>();
        for (GlobalCloudItem item : globalCloudItemList) {
            long mediaStoreId = item.getMediaStoreFileId();
            String mediaFilePath = TextUtils.isEmpty(item.getLocalFile()) ? item.getThumbnailFile() : item.getLocalFile();
            if (mediaStoreId < 1 || TextUtils.isEmpty(mediaFilePath)) {
                DefaultLogger.w("GlobalCloudUtils", "invalidate mediaStoreId[%s] or mediaFilePath[%s]", mediaStoreId, mediaFilePath);
                continue;
            }

            Uri rawUri = MediaStoreUtils.getMediaStoreUriByIdAndPath(mediaStoreId, mediaFilePath);
            if (rawUri == null) {
                DefaultLogger.e("GlobalCloudUtils", "invalidate uri for mediaStoreId[%s] and mediaFilePath[%s]", mediaStoreId, mediaFilePath);
                continue;
            }
            ContentProviderOperation operation = MediaStoreUtils.prepareMarkMediaStorePurgeOperation(rawUri);
            if (operation == null) {
                continue;
            }
            operations.add(operation);
        }
        if (!BaseMiscUtil.isValid(operations)) {
            return;
        }
        ContentProviderResult[] results = {};
        try {
            results = GalleryApp.sGetAndroidContext().getContentResolver().applyBatch(MediaStore.AUTHORITY, (ArrayList<ContentProviderOperation>) operations);
        } catch (OperationApplicationException | RemoteException exception) {
            DefaultLogger.e("GlobalCloudUtils", " mediaStore mark purge error, [%s].", exception.getMessage());
        } finally {
            DefaultLogger.d("GlobalCloudUtils", " mediaStore mark purge success, count [%s].", results.length);
            trackAndLogException("markFilePurge", results);
        }
    }

    public static void updateMediaStoreIdByLocalFilePath(SupportSQLiteDatabase database, String filePath, Long mediaStoreId) {
        // Unboxes mediaStoreId, so a null value throws NullPointerException here; non-positive ids
        // and empty paths leave the table unchanged.
        if (mediaStoreId <= 0 || StringUtils.isEmpty(filePath)) {
            return;
        }
        try {
            // Errors from the update are logged and swallowed; setTransactionSuccessful is then
            // skipped, so endTransaction rolls the change back.
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("media_store_file_id", mediaStoreId);
            // Updates every cloud row whose localFile equals filePath, not just one.
            database.update("cloud", SQLiteDatabase.CONFLICT_NONE, values, "localFile = ?", new Object[]{filePath});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DefaultLogger.e("GlobalCloudUtils", "sqlite error：" + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Walks every result and reports only those carrying an exception, with one log line and one
     * tracking event each; null or empty arrays do nothing.
     */
    public static void trackAndLogException(String type, ContentProviderResult[] results) {
        if (results == null || results.length <= 0) {
            return;
        }

        Arrays.stream(results)
                .forEach(contentProviderResult -> {
                    if (contentProviderResult != null && contentProviderResult.exception != null) {
                        String exceptionMsg = contentProviderResult.exception.getMessage();
                        DefaultLogger.fd("GlobalCloudUtils", "type = [%s], message = [%s]", type, exceptionMsg);
                        GoogleSyncTrackUtils.trackOperateMediaStoreException(type, exceptionMsg);
                    }

                });
    }

    /**
     * Maps the trash flag to the label used for tracking, e.g. false gives the Recovery label.
     */
    public static String getOpType(boolean isTrash) {
        return isTrash ? "markFileInMediaStore->Trash" : "markFileInMediaStore->Recovery";
    }
}
