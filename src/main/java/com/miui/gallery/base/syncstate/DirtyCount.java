package com.miui.gallery.base.syncstate;

/**
 * How many images and videos still wait to be synced (written from its callers, the sync process infos, which
 * fill it from the sync state).
 */
public class DirtyCount {
    private int mSyncableImageCount;
    private int mSyncableVideoCount;

    public void setSyncableImageCount(int count) {
        mSyncableImageCount = count;
    }

    public void setSyncableVideoCount(int count) {
        mSyncableVideoCount = count;
    }
}
