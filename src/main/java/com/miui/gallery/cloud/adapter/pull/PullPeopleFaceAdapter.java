/*
 * Pulls the account's people data from the server through SyncPeopleFaceFromServer, but only while
 * the face album feature is on; otherwise the step reports OK without any request. The pull runs
 * to its end inside onPerformSync, so its result is the step's result.
 */
package com.miui.gallery.cloud.adapter.pull;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.adapter.AbstractSyncAdapter;
import com.miui.gallery.cloud.peopleface.SyncPeopleFaceFromServer;
import com.miui.gallery.ui.AIAlbumStatusHelper;
import com.miui.gallery.util.SyncLogger;

/**
 * Pulls the account's people (people, groups, their images) from the server into the face rows, while the people
 * album is on, as the push (PushFaceDataAdapter) sends them.
 */
public class PullPeopleFaceAdapter extends AbstractSyncAdapter {
    public PullPeopleFaceAdapter(Context context) {
        super(context);
    }

    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken)
            throws Exception {
        // Returning OK rather than an error keeps a skipped pull from being reported as a failed
        // step.
        if (!AIAlbumStatusHelper.isFaceAlbumEnabled()) {
            SyncLogger.w(TAG, "the feature of face isn't enabled");
            return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
        }
        return new SyncPeopleFaceFromServer(getContext(), account, authToken).sync();
    }

    @Override
    public long getBindingReason() {
        // Reason bit 128: the step runs only in syncs whose reasons include it.
        return 128L;
    }

    @Override
    public boolean isAsynchronous() {
        // The work is finished when onPerformSync returns.
        return false;
    }
}
