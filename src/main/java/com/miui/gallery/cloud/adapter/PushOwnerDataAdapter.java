package com.miui.gallery.cloud.adapter;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.cloud.CloudIDStateCache;
import com.miui.gallery.cloud.SyncOwnerDataFromLocal;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;

/**
 * Pushes owner data, with Begin and End always paired around the sync whatever the outcome.
 */
public class PushOwnerDataAdapter extends AbstractSyncAdapter {

    public PushOwnerDataAdapter(Context context) {
        super(context);
    }

    /**
     * If the adapter is asynchronous, return true. For synchronous adapters, return false.
     */
    @Override
    public boolean isAsynchronous() {
        return false;
    }

    /*
     * Reason of why this adapter need to sync.
     */
    @Override
    public long getBindingReason() {
        return 32L;
    }

    /**
     * Pushes the owner's local data to the cloud, marking the owner cloud sync as running meanwhile.
     *
     * @param account   Account representing which account logged in
     * @param extras    Bundle, extra information of this sync
     * @param authToken Auth token, for making cloud request
     * @return the result of synchronization
     */
    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken) throws Exception {
        try {
            // Begin is inside the try, so End in the finally runs on every exit, including
            // exceptions from Begin, from reading extras or from the sync.
            CloudIDStateCache.getInstance().ownerCloudSyncBegin();
            // A missing flag yields false. Extras must be non-null or this line throws.
            boolean noDelay = extras.getBoolean("sync_no_delay", false);

            new SyncOwnerDataFromLocal(getContext(), account, authToken, noDelay).sync();
            return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
        } finally {
            CloudIDStateCache.getInstance().ownerCloudSyncEnd();
        }
    }

}
