package com.miui.gallery.base.syncstate;

import android.accounts.Account;
import android.content.ContentResolver;

import com.miui.gallery.base.syncresult.SyncType;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.BaseNetworkUtils;

/**
 * Holds the cloud backup's current state (written from its callers: the sync bar reads it with getSyncState()
 * and asks for it again with updateSyncStatus()). The status comes from the signed-in account and the system's
 * sync switches for the gallery's provider: signed out is NO_ACCOUNT, the system's sync off MASTER_SYNC_OFF, the
 * gallery's sync off SYNC_OFF, no network consent CTA_NOT_ALLOW, no network DISCONNECTED, then a running sync
 * SYNCING, a waiting one SYNC_PENDING, else SYNCED.
 */
public class SyncStateManager {
    private static final SyncStateManager sInstance = new SyncStateManager();

    private volatile SyncStateInfo mSyncState;

    private SyncStateManager() {
    }

    public static SyncStateManager getInstance() {
        return sInstance;
    }

    /**
     * The state of the last update; the first call works it out.
     */
    public SyncStateInfo getSyncState() {
        SyncStateInfo state = mSyncState;
        if (state == null) {
            updateSyncStatus();
            state = mSyncState;
        }
        return state;
    }

    public void updateSyncStatus() {
        mSyncState = new SyncStateInfo(computeSyncStatus(), new int[2], new int[2], SyncType.NORMAL, null);
    }

    private static SyncStatus computeSyncStatus() {
        Account account = AccountCache.getAccount();
        if (account == null) {
            return SyncStatus.NO_ACCOUNT;
        }
        if (!ContentResolver.getMasterSyncAutomatically()) {
            return SyncStatus.MASTER_SYNC_OFF;
        }
        if (!ContentResolver.getSyncAutomatically(account, GalleryContract.AUTHORITY)) {
            return SyncStatus.SYNC_OFF;
        }
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            return SyncStatus.CTA_NOT_ALLOW;
        }
        if (!BaseNetworkUtils.isNetworkConnected()) {
            return SyncStatus.DISCONNECTED;
        }
        if (ContentResolver.isSyncActive(account, GalleryContract.AUTHORITY)) {
            return SyncStatus.SYNCING;
        }
        if (ContentResolver.isSyncPending(account, GalleryContract.AUTHORITY)) {
            return SyncStatus.SYNC_PENDING;
        }
        return SyncStatus.SYNCED;
    }
}
