/*
 * Contract for sync-state queries: dirty and synced counts and sizes, cloud space info, sync and
 * upload flags, and formatting a quantity with its unit.
 */
package com.miui.gallery.base.syncstate;

import android.content.Context;

public interface ISyncProcessInfo {
    SyncStateUtil.CloudSpaceInfo getCloudSpaceInfo(Context context);

    DirtyCount getDirtyCount(Context context);

    long[] getDirtySize(Context context);

    String getQuantityStringWithUnit(long quantity);

    int[] getSyncedCount(Context context);

    long[] getSyncedSize(Context context);

    boolean hasSyncedData(Context context);

    boolean isMasterSyncAutomatically();

    boolean isSyncActive();

    boolean isSyncAutomatically();

    boolean isSyncPending();

    boolean isUploading();
}
