/*
 * Base for sync items, holding a status fixed once at construction.
 */
package com.miui.gallery.syncsdk;

import com.miui.gallery.sdk.SyncStatus;

abstract class SyncItem {
    public final SyncStatus mStatus;

    SyncItem(SyncStatus status) {
        mStatus = status;
    }
}
