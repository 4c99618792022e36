package com.miui.gallery.sdk.download;

import android.accounts.Account;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.sdk.download.assist.DownloadedItem;
import com.miui.gallery.sdk.download.downloader.IDownloader;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The download engine's downloader: each item of a batch gets its file as the image downloader gets it (the row's
 * file of the kind, else the original from the cloud), one uri at a time, and its listener hears the outcome. A
 * cancelled item, or one left after cancel(), is skipped.
 */
public class CloudDownloader implements IDownloader {
    private final AtomicBoolean mCancelled = new AtomicBoolean();

    @Override
    public void download(Account account, GalleryExtendedAuthToken token, List<DownloadItem> items) {
        mCancelled.set(false);
        for (DownloadItem item : items) {
            if (mCancelled.get() || Thread.currentThread().isInterrupted()) {
                DownloadItem.callbackCancel(item);
                continue;
            }
            if (!item.isStatusOk()) {
                continue;
            }
            ReentrantLock lock = item.getUriLock();
            lock.lock();
            try {
                AtomicReference<DownloadFailReason> failure = new AtomicReference<>();
                String path = ImageDownloader.obtain(item.getUri(), item.getType(), failure);
                if (path != null && item.compareAnsSetStatus(DownloadItem.STATUS_OK, DownloadItem.STATUS_SUCCESS)) {
                    DownloadItem.callbackSuccess(item, new DownloadedItem(path, null));
                } else if (path == null) {
                    DownloadItem.callbackError(item, failure.get());
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void cancel() {
        mCancelled.set(true);
    }
}
