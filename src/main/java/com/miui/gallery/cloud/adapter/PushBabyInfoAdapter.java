package com.miui.gallery.cloud.adapter;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.cloud.baby.SyncBabyInfoFromLocal;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

/**
 * Pushes baby album info with the given account and token. Nothing is pushed when the feature is
 * off.
 */
public class PushBabyInfoAdapter extends AbstractSyncAdapter {

    public PushBabyInfoAdapter(Context context) {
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
        // Single-bit value, distinct from the values of the other adapters here.
        return 256L;
    }

    /**
     * Pushes local baby album info to the cloud.
     *
     * @param account   Account representing which account logged in
     * @param extras    Bundle, extra information of this sync
     * @param authToken Auth token, for making cloud request
     * @return the result of synchronization
     */
    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken) throws Exception {
        // A disabled feature still reports OK, so the caller sees a success, not an error.
        if (!ApplicationHelper.isBabyAlbumFeatureOpen()) {
            SyncLogger.w(TAG, "the feature of baby album isn't enabled");
            return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
        }
        // Exceptions from the sync propagate uncaught. OK is returned only when it completes.
        new SyncBabyInfoFromLocal(getContext(), account, authToken).sync();
        return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
    }
}
