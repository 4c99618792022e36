/*
 * Callback that receives a SyncStateInfo through onSyncStateChanged.
 */
package com.miui.gallery.base.syncstate;

public interface OnSyncStateChangeObserver {
    void onSyncStateChanged(SyncStateInfo syncStateInfo);
}
