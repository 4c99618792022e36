/*
 * Pairs an account record with a global sync state so the storage banner view can read its quota
 * figures from one object; both fields are set once in the constructor.
 */
package com.miui.gallery.ui;

import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.sync.google.model.ExternalAccountInfo;

public class StorageUsedBannerInfo {
    public ExternalAccountInfo mAccountInfo;
    public IGlobalSyncState mSyncState;

    public StorageUsedBannerInfo(ExternalAccountInfo externalAccountInfo, IGlobalSyncState iGlobalSyncState) {
        mAccountInfo = externalAccountInfo;
        mSyncState = iGlobalSyncState;
    }

    public IGlobalSyncState getSyncState() {
        return mSyncState;
    }
}
