package com.miui.gallery.cloud.adapter;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.peopleface.SyncFaceFromLocal;
import com.miui.gallery.ui.AIAlbumStatusHelper;
import com.miui.gallery.util.SyncLogger;

/**
 * Asynchronous adapter that pushes local face data using the account's auth token.
 */
public class PushFaceDataAdapter extends AbstractSyncAdapter {

    public PushFaceDataAdapter(Context context) {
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
        return 128L;
    }

    /**
     * Pushes local face data to the cloud.
     *
     * @param account   Account representing which account logged in
     * @param extras    Bundle, extra information of this sync
     * @param authToken Auth token, for making cloud request
     * @return the result of synchronization
     */
    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken) throws Exception {
        // Gated on the face album switch rather than an ApplicationHelper flag. When disabled it
        // still returns OK, so it is not reported as an error.
        if (!AIAlbumStatusHelper.isFaceAlbumEnabled()) {
            SyncLogger.w(TAG, "the feature of face isn't enabled");
            return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
        }

        // Exceptions thrown by the face sync propagate. OK is returned only if it finishes.
        new SyncFaceFromLocal(getContext(), account, authToken).sync();
        return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
    }

}
