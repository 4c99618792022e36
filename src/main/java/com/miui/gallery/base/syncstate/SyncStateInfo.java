package com.miui.gallery.base.syncstate;

import com.miui.gallery.base.syncresult.SyncType;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of the cloud backup's state for the sync bar and the text lines (written from its callers): the
 * status, the images and videos that wait to be synced and those synced (index 0 images, 1 videos), the type of
 * the sync and the expected errors that stopped it.
 */
public class SyncStateInfo {
    private final SyncStatus mSyncStatus;
    private final int[] mDirtyCount;
    private final int[] mSyncedCount;
    private final SyncType mSyncType;
    private final List<Exception> mExpectedExceptions;

    public SyncStateInfo(SyncStatus syncStatus, int[] dirtyCount, int[] syncedCount, SyncType syncType,
            List<Exception> expectedExceptions) {
        mSyncStatus = syncStatus;
        mDirtyCount = dirtyCount;
        mSyncedCount = syncedCount;
        mSyncType = syncType;
        mExpectedExceptions = expectedExceptions != null ? expectedExceptions : new ArrayList<>();
    }

    public SyncStatus getSyncStatus() {
        return mSyncStatus;
    }

    public int[] getDirtyCount() {
        return mDirtyCount;
    }

    public int[] getSyncedCount() {
        return mSyncedCount;
    }

    public SyncType getSyncType() {
        return mSyncType;
    }

    public List<Exception> getExpectedExceptions() {
        return mExpectedExceptions;
    }
}
