package com.miui.gallery.base.syncstate;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.provider.GalleryContract;

import java.util.Locale;

import miui.cloud.MiCloudCompat;

/**
 * The sync state of the gallery's own cloud (the non-international build; written from its caller, SyncStateUtil,
 * beside the Google one): the system's sync framework tells whether the account's gallery sync is on, pending or
 * running, and the cloud table tells what is synced and what still waits for its upload.
 */
public class MiSyncProcessInfoImpl extends BaseSyncProcessInfo {
    private static final String AUTHORITY = GalleryContract.AUTHORITY;

    /** What still waits for its upload: the owner's media to sync whose rows are new (7) or waiting (8). */
    private static String getDirtySelection() {
        return String.format(Locale.US, "(%s) AND (%s = %s OR %s = %s) AND (%s = %s OR %s = %s) GROUP BY %s",
                CloudUtils.getSelectionOwnerNeedSync(), "serverType", 1, "serverType", 2, "localFlag", 7,
                "localFlag", 8, "serverType");
    }

    @Override
    public String getSyncedFilter() {
        return "(localFlag = 0 AND serverStatus = 'custom')";
    }

    @Override
    public SyncStateUtil.CloudSpaceInfo getCloudSpaceInfo(Context context) {
        return new SyncStateUtil.CloudSpaceInfo(context);
    }

    @Override
    public DirtyCount getDirtyCount(Context context) {
        int[] counts = querySyncedCount(context, GalleryContract.Cloud.CLOUD_URI, getDirtySelection());
        DirtyCount dirtyCount = new DirtyCount();
        dirtyCount.setSyncableImageCount(counts[0]);
        dirtyCount.setSyncableVideoCount(counts[1]);
        return dirtyCount;
    }

    @Override
    public long[] getDirtySize(Context context) {
        return querySize(context, GalleryContract.Cloud.CLOUD_URI, getDirtySelection());
    }

    @Override
    public String getQuantityStringWithUnit(long quantity) {
        return MiCloudCompat.getQuantityStringWithUnit(quantity);
    }

    @Override
    public boolean isMasterSyncAutomatically() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    @Override
    public boolean isSyncActive() {
        Account account = AccountCache.getAccount();
        return account != null && ContentResolver.isSyncActive(account, AUTHORITY);
    }

    @Override
    public boolean isSyncAutomatically() {
        Account account = AccountCache.getAccount();
        return account != null && ContentResolver.getSyncAutomatically(account, AUTHORITY);
    }

    @Override
    public boolean isSyncPending() {
        Account account = AccountCache.getAccount();
        return account != null && ContentResolver.isSyncPending(account, AUTHORITY);
    }

    /** The gallery's sync uploads while it runs. */
    @Override
    public boolean isUploading() {
        return isSyncActive();
    }
}
