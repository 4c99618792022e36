package com.miui.gallery.sdk.download;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import android.content.ContentUris;
import android.content.ContentValues;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.e2ee.GalleryKssManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBShareImage;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.sdk.download.util.DownloadUtil;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadedItem;
import com.miui.gallery.sdk.download.listener.DownloadListener;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The gallery's downloader of cloud files: a load of a cloud row's download uri ends with the row's file of the
 * asked kind (the micro thumbnail or thumbnail, else the original; for an original the original). An original that
 * is only in the cloud is downloaded for the signed-in account (GalleryKssManager, into the download folder) and the
 * row then points at it; signed out such a file fails with {@link ErrorCode#NO_ACCOUNT}, and a download that the
 * server refuses or that breaks off fails with {@link ErrorCode#SERVER_ERROR}. Loads run one at a time off the main
 * thread; a cancelled load tells its listener so and nothing else.
 */
public class ImageDownloader {
    private static final ImageDownloader INSTANCE = new ImageDownloader();
    /** The priority of an original that the user waits for. */
    private static final int PRIORITY_ORIGIN = 1;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, Boolean> mCancelled = new ConcurrentHashMap<>();

    public static ImageDownloader getInstance() {
        return INSTANCE;
    }

    public void load(Uri uri, DownloadType type, DownloadOptions options, DownloadListener listener) {
        String key = keyOf(uri, type);
        mCancelled.remove(key);
        mExecutor.execute(() -> {
            if (mCancelled.remove(key) != null) {
                if (listener != null) {
                    listener.onDownloadCancel(uri, type);
                }
                return;
            }
            if (listener != null) {
                listener.onDownloadStarted(uri, type);
            }
            String path = findFile(uri, type);
            DownloadFailReason failure = null;
            if (path == null && isOrigin(type) && AccountCache.getAccount() != null) {
                try {
                    path = downloadOrigin(uri);
                } catch (Exception e) {
                    failure = new DownloadFailReason(ErrorCode.SERVER_ERROR, "The cloud download failed: " + e, e);
                }
            }
            if (listener == null) {
                return;
            }
            if (path != null) {
                listener.onDownloadSuccess(uri, type, new DownloadedItem(path, null));
            } else {
                listener.onDownloadFail(uri, type, failure != null ? failure : new DownloadFailReason(
                        ErrorCode.NO_ACCOUNT, "The file is not on the device and no cloud account is signed in", null));
            }
        });
    }

    /** Cancels the load of the uri's file of that kind if it has not run yet. */
    public void cancel(Uri uri, DownloadType type) {
        mCancelled.put(keyOf(uri, type), Boolean.TRUE);
    }

    private static String keyOf(Uri uri, DownloadType type) {
        return uri + "#" + type;
    }

    private static boolean isOrigin(DownloadType type) {
        return type == DownloadType.ORIGIN || type == DownloadType.ORIGIN_FORCE || type == DownloadType.ORIGIN_BATCH;
    }

    /** Downloads the row's original from the cloud and points the row's local file at it; null without a row. */
    private static String downloadOrigin(Uri uri) throws Exception {
        DBImage item;
        try (Cursor cursor = queryRow(uri, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            item = isShareMedia(uri) ? new DBShareImage(cursor) : new DBCloud(cursor);
        }
        if (item.isShareItem()) {
            GalleryKssManager.doSharerDownload(new RequestCloudItem(PRIORITY_ORIGIN, item), null);
        } else {
            GalleryKssManager.doOwnerDownload(new RequestCloudItem(PRIORITY_ORIGIN, item), null);
        }
        String path = DownloadUtil.getDownloadFilePath(item, DownloadType.ORIGIN);
        ContentValues values = new ContentValues();
        values.put("localFile", path);
        CloudUtils.updateToLocalDB(item.getBaseUri(), values, item);
        return path;
    }

    /** Whether the uri names a shared album's item (a media id of the shareImage table). */
    private static boolean isShareMedia(Uri uri) {
        try {
            return ShareMediaManager.isOtherShareMediaId(ContentUris.parseId(uri));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The row that the uri names: a shared item's media id is read from the shareImage table. */
    private static Cursor queryRow(Uri uri, String[] projection) {
        if (isShareMedia(uri)) {
            return GalleryApp.sGetAndroidContext().getContentResolver().query(GalleryContract.ShareImage.SHARE_URI,
                    projection, "_id = ?", new String[]{String.valueOf(ShareMediaManager.getOriginalMediaId(
                            ContentUris.parseId(uri)))}, null);
        }
        return GalleryApp.sGetAndroidContext().getContentResolver().query(uri, projection, null, null, null);
    }

    private static String findFile(Uri uri, DownloadType type) {
        if (uri == null || type == null) {
            return null;
        }
        String[] projection;
        switch (type) {
            case MICRO:
            case MICRO_BATCH:
                projection = new String[]{"microthumbfile", "thumbnailFile", "localFile"};
                break;
            case THUMBNAIL:
            case THUMBNAIL_BATCH:
                projection = new String[]{"thumbnailFile", "localFile"};
                break;
            default:
                projection = new String[]{"localFile"};
                break;
        }
        try (Cursor cursor = queryRow(uri, projection)) {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < projection.length; i++) {
                    String path = cursor.getString(i);
                    if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                        return path;
                    }
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
