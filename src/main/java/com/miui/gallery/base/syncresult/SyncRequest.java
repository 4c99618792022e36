package com.miui.gallery.base.syncresult;

import android.os.Bundle;

/**
 * A request for a gallery sync (written from its callers): how it runs (SyncType), why it was asked for (a reason
 * bit, kept for the sync's log) and whether the user asked for it, built with Builder.
 */
public class SyncRequest {
    private final SyncType mSyncType;
    private final long mSyncReason;
    private final boolean mManual;

    private SyncRequest(Builder builder) {
        mSyncType = builder.mSyncType;
        mSyncReason = builder.mSyncReason;
        mManual = builder.mManual;
    }

    public SyncType getSyncType() {
        return mSyncType;
    }

    public long getSyncReason() {
        return mSyncReason;
    }

    public boolean isManual() {
        return mManual;
    }

    /** The request as sync extras: the type's name, the reason and the manual flag. */
    public Bundle toBundle() {
        Bundle extras = new Bundle();
        extras.putString("sync_type", mSyncType.name());
        extras.putLong("sync_reason", mSyncReason);
        extras.putBoolean(android.content.ContentResolver.SYNC_EXTRAS_MANUAL, mManual);
        return extras;
    }

    public static class Builder {
        private SyncType mSyncType = SyncType.NORMAL;
        private long mSyncReason;
        private boolean mManual;

        public Builder setSyncType_2(SyncType syncType) {
            mSyncType = syncType;
            return this;
        }

        public Builder setSyncReason_2(long syncReason) {
            mSyncReason = syncReason;
            return this;
        }

        public Builder setManual(boolean manual) {
            mManual = manual;
            return this;
        }

        public SyncRequest build() {
            return new SyncRequest(this);
        }
    }
}
