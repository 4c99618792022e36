package com.miui.gallery.sdk.download;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import android.content.ContentValues;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.e2ee.GalleryKssManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.sdk.download.util.DownloadUtil;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.sdk.download.assist.DownloadedItem;
import com.miui.gallery.sdk.download.listener.DownloadListener;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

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

    /**
     * As load, telling the progress too: a load reports its file's whole length as done when it ends with the file
     * (the loads here hand over whole files).
     */
    public void load(Uri uri, DownloadType type, DownloadOptions options, DownloadListener listener,
            DownloadProgressListener progressListener) {
        load(uri, type, options, new DownloadListener() {
            @Override
            public void onDownloadStarted(Uri u, DownloadType t) {
                if (listener != null) {
                    listener.onDownloadStarted(u, t);
                }
            }

            @Override
            public void onDownloadSuccess(Uri u, DownloadType t, DownloadedItem item) {
                if (progressListener != null && item != null && item.getFilePath() != null) {
                    long length = new File(item.getFilePath()).length();
                    progressListener.onDownloadProgress(u, t, length, length);
                }
                if (listener != null) {
                    listener.onDownloadSuccess(u, t, item);
                }
            }

            @Override
            public void onDownloadFail(Uri u, DownloadType t, DownloadFailReason reason) {
                if (listener != null) {
                    listener.onDownloadFail(u, t, reason);
                }
            }

            @Override
            public void onDownloadCancel(Uri u, DownloadType t) {
                if (listener != null) {
                    listener.onDownloadCancel(u, t);
                }
            }
        });
    }

    public void load(Uri uri, DownloadType type, DownloadOptions options, DownloadListener listener) {
        if (isBatch(type) && AccountCache.getAccount() != null) {
            // Batch downloads go through the download engine's batch pool (its thread count follows the device's
            // state).
            DownloadEngine.getInstance().download(new DownloadItem.Builder().setUri(uri).setType(type)
                    .setUriAdapter(new BaseUriAdapter()).setDownloadListener(listener).build(), false);
            return;
        }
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
            AtomicReference<DownloadFailReason> failure = new AtomicReference<>();
            String path = obtain(uri, type, failure);
            if (listener == null) {
                return;
            }
            if (path != null) {
                listener.onDownloadSuccess(uri, type, new DownloadedItem(path, null));
            } else {
                listener.onDownloadFail(uri, type, failure.get());
            }
        });
    }

    /** Cancels the load of the uri's file of that kind if it has not run yet. */
    public void cancel(Uri uri, DownloadType type) {
        if (isBatch(type)) {
            DownloadEngine.getInstance().cancel(uri, type);
            return;
        }
        mCancelled.put(keyOf(uri, type), Boolean.TRUE);
    }

    /**
     * The uri's file of that kind: the row's file, else (an original that is only in the cloud, signed in) the
     * original downloaded; null when there is none, with the reason in failure.
     */
    static String obtain(Uri uri, DownloadType type, AtomicReference<DownloadFailReason> failure) {
        String path = findFile(uri, type);
        if (path == null && isOrigin(type) && AccountCache.getAccount() != null) {
            try {
                path = downloadOrigin(uri);
            } catch (Exception e) {
                failure.set(new DownloadFailReason(ErrorCode.SERVER_ERROR, "The cloud download failed: " + e, e));
            }
        }
        if (path == null && failure.get() == null) {
            failure.set(AccountCache.getAccount() == null
                    ? new DownloadFailReason(ErrorCode.NO_ACCOUNT,
                            "The file is not on the device and no cloud account is signed in", null)
                    : new DownloadFailReason(ErrorCode.PARAMS_ERROR,
                            "No row for the uri, or its file of this kind is not on the device", null));
        }
        return path;
    }

    private static boolean isBatch(DownloadType type) {
        return type == DownloadType.ORIGIN_BATCH || type == DownloadType.THUMBNAIL_BATCH
                || type == DownloadType.MICRO_BATCH;
    }

    private static String keyOf(Uri uri, DownloadType type) {
        return uri + "#" + type;
    }

    private static boolean isOrigin(DownloadType type) {
        return type == DownloadType.ORIGIN || type == DownloadType.ORIGIN_FORCE || type == DownloadType.ORIGIN_BATCH;
    }

    /** Downloads the row's original from the cloud and points the row's local file at it; null without a row. */
    private static String downloadOrigin(Uri uri) throws Exception {
        DBImage item = new BaseUriAdapter().getDBItemForUri(uri);
        if (item == null) {
            return null;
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
        try (Cursor cursor = BaseUriAdapter.queryRow(uri, projection)) {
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
