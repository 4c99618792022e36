/*
 * Receives transfer progress callbacks and logs the positions when the debug flag is set. While
 * data is being sent, each callback checks the sync state and interrupts the sending thread when
 * that check returns nonzero.
 */
package com.miui.gallery.cloud;

import cn.sybedor.android.http.IKscTransferListener;

import com.miui.gallery.common.Log;

public class CloudGalleryTransferListener extends IKscTransferListener.KscTransferListener {
    private boolean DEBUG_OPENED = false;

    public void onDataSended(long pos, long total) {
        if (this.DEBUG_OPENED) {
            Log.d("CloudGalleryTransferListener", "onDataSended, pos:" + pos + ", total:" + total);
        }
        if (SyncStateManager.instance().checkState(2, true) != 0) {
            Thread.currentThread().interrupt();
        }
    }

    public void onDataReceived(long pos, long total) {
        if (this.DEBUG_OPENED) {
            Log.d("CloudGalleryTransferListener", "onDataReceived, pos:" + pos + ", total:" + total);
        }
    }
}
