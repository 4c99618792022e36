/*
 * Sync adapter that hands pinned-info pulls to SyncPinnedInfoFromServer and returns its result
 * unchanged, running synchronously with 2048 as its binding reason.
 */
package com.miui.gallery.cloud.adapter.pull;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.adapter.AbstractSyncAdapter;
import com.miui.gallery.cloud.pinned.SyncPinnedInfoFromServer;

public class PullPinnedInfoAdapter extends AbstractSyncAdapter {
    public PullPinnedInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken)
            throws Exception {
        // A new helper is built on each call, so no helper state is kept between syncs, and its
        // exceptions propagate.
        return new SyncPinnedInfoFromServer(getContext(), account, authToken).sync();
    }

    @Override
    public long getBindingReason() {
        return 2048;
    }

    @Override
    public boolean isAsynchronous() {
        return false;
    }
}
