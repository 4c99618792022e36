/*
 * Forwards sync status changes to a worker that can be swapped at any time; while none is set,
 * each change is dropped.
 */
package com.miui.gallery.util;

import android.content.SyncStatusObserver;

public class SyncStatusObserverWrapper implements SyncStatusObserver {
    private SyncStatusObserver mWorker;

    public void setSyncStatusObserverWorker(SyncStatusObserver worker) {
        this.mWorker = worker;
    }

    public void onStatusChanged(int which) {
        // The field is read once, so the null check and the call use the same worker even if it is
        // replaced meanwhile.
        SyncStatusObserver worker = this.mWorker;
        if (worker != null) {
            worker.onStatusChanged(which);
        }
    }
}
