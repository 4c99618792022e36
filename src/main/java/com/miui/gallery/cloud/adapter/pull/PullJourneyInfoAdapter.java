/*
 * Sync adapter whose sync does no work: onPerformSync ignores its arguments and returns null,
 * getBindingReason gives 0 and isAsynchronous reports false.
 */
package com.miui.gallery.cloud.adapter.pull;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.adapter.AbstractSyncAdapter;

public class PullJourneyInfoAdapter extends AbstractSyncAdapter {
    public PullJourneyInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public long getBindingReason() {
        return 0;
    }

    @Override
    public boolean isAsynchronous() {
        return false;
    }

    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken)
            throws Exception {
        // Nothing is read or written for the account, extras or token, so a run has no effect.
        return null;
    }
}
