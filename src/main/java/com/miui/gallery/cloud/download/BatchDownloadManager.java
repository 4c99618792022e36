package com.miui.gallery.cloud.download;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.googlecloud.download.GLThumbnailDownloader;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sdk.download.IUriAdapter;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.sdk.download.downloader.IDownloader;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The queue of background downloads of the cloud items' thumbnails: the items that the sync brings in while auto
 * download is on, or every synced item that has no thumbnail or original here (startBatchDownload). One worker
 * thread hands the queue to the Google thumbnail downloader in batches; a download of an item already queued is
 * not queued again. Stopping empties the queue and cancels the downloads that still wait.
 */
public class BatchDownloadManager {
    private static final String TAG = "BatchDownloadManager";
    private static final int BATCH_SIZE = 20;

    /** Synced, not deleted rows with a Google media id whose thumbnail and original are both missing here. */
    private static final String SELECTION_NEED_DOWNLOAD = "localFlag = ? AND serverStatus = ? AND serverType IN (?, ?)"
            + " AND google_media_id IS NOT NULL AND google_media_id != ''"
            + " AND (thumbnailFile IS NULL OR thumbnailFile = '') AND (localFile IS NULL OR localFile = '')";

    private static final IUriAdapter CLOUD_URI_ADAPTER = uri -> GalleryUtils.safeQuery(uri, null, null, null, null,
            cursor -> cursor != null && cursor.moveToFirst() ? new DBCloud(cursor) : null);

    private static final class Holder {
        private static final BatchDownloadManager INSTANCE = new BatchDownloadManager(DownloadType.THUMBNAIL_BATCH);
    }

    private final DownloadType mType;
    private final IDownloader mDownloader = new GLThumbnailDownloader();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final LinkedHashMap<String, DownloadItem> mPending = new LinkedHashMap<>();
    private boolean mWorking;

    protected BatchDownloadManager(DownloadType type) {
        mType = type;
    }

    public static BatchDownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Auto download is the user's choice in the backup settings (off until chosen). */
    public static boolean canAutoDownload() {
        return GalleryPreferences.Sync.isAutoDownload();
    }

    /** Stores the choice; turning it on starts the batch download, turning it off stops it. */
    public static void switchAutoDownload(boolean enable, Context context) {
        GalleryPreferences.Sync.setAutoDownload(enable);
        if (enable) {
            getInstance().startBatchDownload(context, false);
        } else {
            getInstance().stopBatchDownload(context);
        }
    }

    /** Queues the thumbnail of one cloud item. */
    public void download(Uri uri, String mimeType) {
        DefaultLogger.d(TAG, "download %s [%s]", uri, mimeType);
        enqueue(uri, false);
    }

    /** Queues every synced item whose thumbnail is not here yet. */
    public void startBatchDownload(Context context, boolean manual) {
        mWorker.execute(() -> {
            List<Uri> uris = GalleryUtils.safeQuery(GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"},
                    SELECTION_NEED_DOWNLOAD, new String[]{"0", "custom", "1", "2"}, "_id DESC", cursor -> {
                        List<Uri> result = new ArrayList<>();
                        while (cursor != null && cursor.moveToNext()) {
                            result.add(ContentUris.withAppendedId(GalleryContract.Cloud.CLOUD_URI, cursor.getLong(0)));
                        }
                        return result;
                    });
            DefaultLogger.d(TAG, "start batch download of %d items", uris == null ? 0 : uris.size());
            if (uris != null) {
                for (Uri uri : uris) {
                    enqueue(uri, manual);
                }
            }
        });
    }

    /** Empties the queue: each download that still waits is cancelled. */
    public void stopBatchDownload(Context context) {
        List<DownloadItem> cancelled;
        synchronized (mPending) {
            cancelled = new ArrayList<>(mPending.values());
            mPending.clear();
        }
        for (DownloadItem item : cancelled) {
            DownloadItem.callbackCancel(item);
        }
        mDownloader.cancel();
        DefaultLogger.d(TAG, "stop batch download, %d cancelled", cancelled.size());
    }

    /** The downloads that wait in the queue. */
    public int getPendingCount() {
        synchronized (mPending) {
            return mPending.size();
        }
    }

    private void enqueue(Uri uri, boolean manual) {
        DownloadItem item = new DownloadItem.Builder()
                .setUri(uri)
                .setType(mType)
                .setUriAdapter(CLOUD_URI_ADAPTER)
                .setManual(manual)
                .build();
        synchronized (mPending) {
            if (mPending.containsKey(item.getKey())) {
                return;
            }
            mPending.put(item.getKey(), item);
            if (mWorking) {
                return;
            }
            mWorking = true;
        }
        mWorker.execute(this::drain);
    }

    private void drain() {
        while (true) {
            List<DownloadItem> batch = new ArrayList<>(BATCH_SIZE);
            synchronized (mPending) {
                for (String key : new ArrayList<>(mPending.keySet())) {
                    if (batch.size() >= BATCH_SIZE) {
                        break;
                    }
                    batch.add(mPending.remove(key));
                }
                if (batch.isEmpty()) {
                    mWorking = false;
                    return;
                }
            }
            try {
                mDownloader.download(null, null, batch);
            } catch (Exception e) {
                DefaultLogger.e(TAG, "batch download failed", e);
            }
        }
    }
}
