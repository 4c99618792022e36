package com.miui.gallery.sdk.download.util;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.data.DBImage;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.sdk.download.BaseUriAdapter;
import com.miui.gallery.sdk.download.DownloadEngine;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the downloads of cloud items go and when an item may be downloaded. Thumbnails and micro thumbnails go
 * to the cloud cache folders under their sha1, originals to the cloud folder under their file name; a download
 * is written to a temp file in the ".temp" folder beside them first.
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    private static final String TEMP_FOLDER = ".temp";
    /** localFlag of rows that are synced. */
    private static final int LOCAL_FLAG_SYNCED = 0;
    /** serverStatus of synced rows that are not deleted. */
    private static final String SERVER_STATUS_CUSTOM = "custom";

    private DownloadUtil() {
    }

    private static boolean isOrigin(DownloadType type) {
        return type == DownloadType.ORIGIN || type == DownloadType.ORIGIN_FORCE || type == DownloadType.ORIGIN_BATCH;
    }

    private static boolean isMicro(DownloadType type) {
        return type == DownloadType.MICRO || type == DownloadType.MICRO_BATCH;
    }

    public static String getDownloadFolderPath(DBImage item, DownloadType type) {
        String leaf = isOrigin(type) ? StorageUtils.LEAF_CLOUD_FILE_PATH
                : isMicro(type) ? StorageUtils.LEAF_CLOUD_MICRO_THUMBNAIL_FILE_PATH
                : StorageUtils.LEAF_CLOUD_THUMBNAIL_FILE_PATH;
        return StorageUtils.getPathInPriorStorage(leaf);
    }

    public static String getDownloadTempFolderPath(DBImage item, DownloadType type) {
        return getDownloadFolderPath(item, type) + File.separator + TEMP_FOLDER;
    }

    /** The file that a finished download of the item becomes. */
    public static String getDownloadFilePath(DBImage item, DownloadType type) {
        String name = isOrigin(type) ? item.getFileName() : item.getSha1() + ".jpg";
        return getDownloadFolderPath(item, type) + File.separator + name;
    }

    /** The file that a running download of the item writes. */
    public static String getDownloadTempFilePath(DBImage item, DownloadType type) {
        return getDownloadTempFolderPath(item, type) + File.separator + item.getId() + "_" + type + ".download";
    }

    public static ErrorCode ensureDownloadFolder(DBImage item, DownloadType type) {
        return ensureFolder(getDownloadFolderPath(item, type));
    }

    public static ErrorCode ensureDownloadTempFolder(DBImage item, DownloadType type) {
        return ensureFolder(getDownloadTempFolderPath(item, type));
    }

    private static ErrorCode ensureFolder(String path) {
        File folder = new File(path);
        if (folder.isDirectory()) {
            return ErrorCode.NO_ERROR;
        }
        try (FileOperation operation = FileOperation.begin(TAG, "ensureFolder")) {
            if (operation.ensureDirAction(path, false).run()) {
                return ErrorCode.NO_ERROR;
            }
        }
        File parent = folder.getParentFile();
        while (parent != null && !parent.exists()) {
            parent = parent.getParentFile();
        }
        return parent != null && !parent.canWrite() ? ErrorCode.STORAGE_NO_WRITE_PERMISSION
                : ErrorCode.FILE_OPERATE_ERROR;
    }

    /** Why the download may not run now (no item, no uri, no network), or null when it may. */
    public static DownloadFailReason checkCondition(DownloadItem item) {
        if (item == null || item.getUri() == null || item.getUriAdapter() == null) {
            return new DownloadFailReason(ErrorCode.PARAMS_ERROR, "invalid download item " + item, null);
        }
        if (!BaseNetworkUtils.isNetworkConnected()) {
            return new DownloadFailReason(ErrorCode.NO_NETWORK, "no network", null);
        }
        return null;
    }

    /** A synced item that is not deleted: the cloud holds its files. */
    public static boolean canDownloadThumbnailStatus(DBImage item) {
        return item != null && item.getLocalFlag() == LOCAL_FLAG_SYNCED
                && SERVER_STATUS_CUSTOM.equals(item.getServerStatus());
    }

    /** A local item that the sync has not taken yet (localFlag 7 new, 8 scanned). */
    public static boolean isNotSyncedStatus(DBImage item) {
        return item != null && (item.getLocalFlag() == 7 || item.getLocalFlag() == 8);
    }

    /** The item's thumbnail (or micro thumbnail) file when it is there, else the downloaded one, else null. */
    public static String checkAndReturnValidFilePathForType(DBImage item, DownloadType type) {
        if (item == null) {
            return null;
        }
        String own = isMicro(type) ? item.getMicroThumbnailFile() : item.getThumbnailFile();
        if (isValidFile(own)) {
            return own;
        }
        String downloaded = getDownloadFilePath(item, type);
        return isValidFile(downloaded) ? downloaded : null;
    }

    /** The item's original file when it is there, else the downloaded one, else null. */
    public static String checkAndReturnValidOriginalFilePath(DBImage item, DownloadType type) {
        if (item == null) {
            return null;
        }
        if (isValidFile(item.getLocalFile())) {
            return item.getLocalFile();
        }
        String downloaded = getDownloadFilePath(item, type);
        return isValidFile(downloaded) ? downloaded : null;
    }

    private static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** The column of a media row that keeps the download status of its original (0 cancelled, 1 normal, 2 interrupted, 3 done). */
    public static final String DOWNLOAD_STATUS_COLUMN = "downloadFileStatus";
    private static final int DOWNLOAD_STATUS_NORMAL = 1;
    private static final int DOWNLOAD_STATUS_INTERRUPTED = 2;

    /** Keeps the download status of the item's original in its row. */
    public static void persistDownloadStatus(DBImage item, int status) {
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_STATUS_COLUMN, status);
        GalleryUtils.safeUpdate(item.getBaseUri(), values, "_id = ?", new String[]{item.getId()});
    }

    /**
     * Queues again on the download engine the originals whose download was interrupted (their rows then read
     * normal); gives how many it queued.
     */
    public static int resumeInterruptted() {
        int count = resume(GalleryContract.Cloud.CLOUD_URI, false);
        return count + resume(GalleryContract.ShareImage.SHARE_URI, true);
    }

    private static int resume(Uri table, boolean share) {
        List<Long> ids = GalleryUtils.safeQuery(table, new String[]{"_id"}, DOWNLOAD_STATUS_COLUMN + " = ?",
                new String[]{String.valueOf(DOWNLOAD_STATUS_INTERRUPTED)}, null, cursor -> {
                    List<Long> list = new ArrayList<>();
                    while (cursor != null && cursor.moveToNext()) {
                        list.add(cursor.getLong(0));
                    }
                    return list;
                });
        if (ids == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_STATUS_COLUMN, DOWNLOAD_STATUS_NORMAL);
        for (long id : ids) {
            GalleryUtils.safeUpdate(table, values, "_id = ?", new String[]{String.valueOf(id)});
            Uri uri = CloudUriAdapter.getDownloadUri(share ? ShareMediaManager.convertToMediaId(id) : id);
            DownloadEngine.getInstance().download(new DownloadItem.Builder().setUri(uri).setType(DownloadType.ORIGIN)
                    .setUriAdapter(new BaseUriAdapter()).build(), false);
        }
        return ids.size();
    }
}
