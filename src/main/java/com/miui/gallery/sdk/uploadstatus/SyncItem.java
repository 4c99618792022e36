package com.miui.gallery.sdk.uploadstatus;

import com.miui.gallery.sdk.SyncStatus;

/** The upload state of one item, fixed when it is made: a new state is a new SyncItem. */
public class SyncItem {
    public final UploadStatusItem mItem;
    public final SyncStatus mStatus;

    public SyncItem(UploadStatusItem item, SyncStatus status) {
        mItem = item;
        mStatus = status;
    }
}
