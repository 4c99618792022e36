/*
 * Pairs a sync status with the downloaded file, if there is one. The path and key getters return
 * null when no item is set. isDownloading treats an interrupted status like the initial one, as
 * still downloading.
 */
package com.miui.gallery.sdk.download;

import com.miui.gallery.sdk.SyncStatus;

public class DownloadItemStatus {
    private final SyncStatus mSyncStatus;
    private final DownloadedItem mItem;

    public DownloadItemStatus(SyncStatus status, DownloadedItem item) {
        mSyncStatus = status;
        mItem = item;
    }

    public SyncStatus getStatus() {
        return mSyncStatus;
    }

    public String getDownloadedPath() {
        return mItem != null ? mItem.getFilePath() : null;
    }

    public byte[] getSecretKey() {
        return mItem != null ? mItem.getFileCipher() : null;
    }

    public boolean isDownloading() {
        return mSyncStatus == SyncStatus.STATUS_INIT || mSyncStatus == SyncStatus.STATUS_INTERRUPT;
    }
}
