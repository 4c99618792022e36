package com.miui.gallery.cloud.download;

import android.net.Uri;

import com.miui.gallery.sdk.download.DownloadType;

/**
 * The queue of the micro thumbnails of the items that the sync brings in before its first pass is over: small
 * previews that show at once, fetched like the batch thumbnails through the Google thumbnail downloader.
 */
public class MicroBatchDownloadManager extends BatchDownloadManager {

    private static final class Holder {
        private static final MicroBatchDownloadManager INSTANCE = new MicroBatchDownloadManager();
    }

    private MicroBatchDownloadManager() {
        super(DownloadType.MICRO_BATCH);
    }

    public static MicroBatchDownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Queues the micro thumbnail of one cloud item. */
    public void download(Uri uri) {
        download(uri, null);
    }
}
