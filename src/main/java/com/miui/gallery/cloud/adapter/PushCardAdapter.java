package com.miui.gallery.cloud.adapter;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.card.SyncCardToServer;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class PushCardAdapter extends AbstractSyncAdapter {

    public PushCardAdapter(Context context) {
        super(context);
    }

    /**
     * If the adapter is asynchronous, return true. For synchronous adapters, return false.
     */
    @Override
    public boolean isAsynchronous() {
        // Returns false, so this adapter is synchronous, unlike the baby, face and share adapters.
        return false;
    }

    /**
     * Reason of why this adapter need to sync.
     */
    @Override
    public long getBindingReason() {
        return 64L;
    }

    /**
     * Pushes local story cards to the server.
     *
     * @param account   Account representing which account logged in
     * @param extras    Bundle, extra information of this sync
     * @param authToken Auth token, for making cloud request
     * @return the result of synchronization
     */
    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken) {
        // There is no throws clause, so only unchecked exceptions can escape. A disabled feature
        // returns OK.
        if (!ApplicationHelper.isStoryAlbumFeatureOpen()) {
            SyncLogger.w(TAG, "the feature of story album isn't enabled");
            return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
        }
        // The card sync takes neither account nor token, unlike the other push adapters.
        new SyncCardToServer().sync();
        return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
    }
}
