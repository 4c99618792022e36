package com.miui.gallery.sdk.download;

import android.net.Uri;

import com.miui.gallery.sdk.BatchDownLoadStrategy;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.sdk.download.downloader.IDownloader;
import com.miui.gallery.sdk.download.executor.BatchThreadPoolExecutor;

/**
 * The download engine: one executor a kind of download (originals, thumbnails, micro thumbnails and the batch
 * downloads, whose worker count BatchDownLoadStrategy sets from the device's temperature, screen and the app's
 * foreground), each draining its queue through the cloud downloader.
 */
public class DownloadEngine {
    public static final int EXECUTOR_ORIGIN = 0;
    public static final int EXECUTOR_THUMBNAIL = 1;
    public static final int EXECUTOR_MICRO = 2;
    public static final int EXECUTOR_BATCH = 3;
    private static final int BATCH_SIZE = 10;
    private static final int CAPACITY = 1000;

    public static final AbsDownloadExecutor[] sExecutors = {
            new BatchThreadPoolExecutor(1, 1, 1, CAPACITY, "origin-download"),
            new BatchThreadPoolExecutor(2, 2, BATCH_SIZE, CAPACITY, "thumbnail-download"),
            new BatchThreadPoolExecutor(2, 2, BATCH_SIZE, CAPACITY, "micro-download"),
            new BatchThreadPoolExecutor(BatchDownLoadStrategy.getInstance().getMaxBatchDownloadThreadCount(),
                    BatchDownLoadStrategy.getInstance().getBatchDownloadThreadCount(), BATCH_SIZE, CAPACITY,
                    "batch-download")
    };
    private static final IDownloader sDownloader = new CloudDownloader();
    private static final DownloadEngine INSTANCE = new DownloadEngine();

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }

    /** The downloader of items of the type (the cloud downloader for every kind). */
    public static IDownloader getDownloader(DownloadType type) {
        return sDownloader;
    }

    private static AbsDownloadExecutor executorOf(DownloadType type) {
        switch (type) {
            case ORIGIN:
            case ORIGIN_FORCE:
                return sExecutors[EXECUTOR_ORIGIN];
            case THUMBNAIL:
                return sExecutors[EXECUTOR_THUMBNAIL];
            case MICRO:
                return sExecutors[EXECUTOR_MICRO];
            default:
                return sExecutors[EXECUTOR_BATCH];
        }
    }

    /** Queues the item's download on the executor of its type (first when atFirst). */
    public void download(DownloadItem item, boolean atFirst) {
        executorOf(item.getType()).download(item, atFirst);
    }

    /** Cancels the queued or running download of the uri's file of that kind; false when there is none. */
    public boolean cancel(Uri uri, DownloadType type) {
        return executorOf(type).cancel(new DownloadItem.Builder().setUri(uri).setType(type).build(), true);
    }
}
