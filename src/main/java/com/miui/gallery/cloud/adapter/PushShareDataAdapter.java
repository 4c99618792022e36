package com.miui.gallery.cloud.adapter;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.cloud.CloudIDStateCache;
import com.miui.gallery.cloud.SyncShareAlbumFromLocal;
import com.miui.gallery.cloud.SyncSharerFromLocal;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class PushShareDataAdapter extends AbstractSyncAdapter {

    public PushShareDataAdapter(Context context) {
        super(context);
    }

    /**
     * If the adapter is asynchronous, return true. For synchronous adapters, return false.
     */
    @Override
    public boolean isAsynchronous() {
        return true;
    }

    /**
     * Reason of why this adapter need to sync.
     */
    @Override
    public long getBindingReason() {
        return 512L;
    }

    /**
     * Pushes local share albums and sharers to the cloud, marking the share cloud sync as running meanwhile.
     *
     * @param account   Account representing which account logged in
     * @param extras    Bundle, extra information of this sync
     * @param authToken Auth token, for making cloud request
     * @return the result of synchronization
     */
    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken) throws Exception {
        try {
            // Begin runs before the feature check, so the share-sync marker is set and cleared
            // even when sharing is unsupported and nothing is pushed.
            CloudIDStateCache.getInstance().shareCloudSyncBegin();
            if (!ApplicationHelper.supportShare()) {
                SyncLogger.w(TAG, "the feature of share album isn't enabled");
                return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
            }

            // Albums are pushed before sharers. If the album sync throws, the sharer sync is
            // skipped and the exception propagates after End runs.
            new SyncShareAlbumFromLocal(getContext(), account, authToken).sync();
            new SyncSharerFromLocal(getContext(), account, authToken).sync();
            return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
        } finally {
            // Runs on every exit, including the early return when the feature is disabled.
            CloudIDStateCache.getInstance().shareCloudSyncEnd();
        }
    }

}
