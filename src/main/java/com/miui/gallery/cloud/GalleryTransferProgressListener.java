/*
 * Progress callback that, for type 1 transfers, rechecks the item's sync conditions on every
 * progress report and interrupts the reporting thread once they fail; other types only log.
 */
package com.miui.gallery.cloud;

import cn.sybedor.android.kss.transferclient.TransferProgressListener;

import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryTransferProgressListener implements TransferProgressListener {
    private static final String TAG = "GalleryTransferProgress";

    public RequestCloudItem mRequestItem;
    /**
     * The default 1 is always replaced by the constructor argument; only 1 selects the
     * sync-condition check in onProgress.
     */
    public int mType = 1;

    public GalleryTransferProgressListener(RequestCloudItem item, int type) {
        mRequestItem = item;
        mType = type;
    }

    @Override
    public void onProgress(long pos, long total) {
        if (mType == 1) {
            // Any nonzero result counts as a failed condition, and zero lets the transfer
            // continue.
            int networkStayType = SyncConditionManager.check(mRequestItem.priority);
            if (networkStayType != 0) {
                // Interrupt the transfer when the sync conditions no longer allow it
                DefaultLogger.i(TAG, "net work is changed, interrupt this thread, priority=" + mRequestItem.priority + ", item:" + mRequestItem.getIdentity());
                Thread.currentThread().interrupt();
            }
        } else {
            DefaultLogger.v(TAG, "upload should not received, pos:" + pos + ", total:" + total + ", item:" + mRequestItem.getIdentity());
        }
    }
}
