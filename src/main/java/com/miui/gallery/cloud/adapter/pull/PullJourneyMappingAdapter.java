/*
 * Collection-mapping sync adapter whose own overrides do no work: onPerformSync ignores its
 * arguments and returns null, getBindingReason gives 0 and isAsynchronous reports false.
 */
package com.miui.gallery.cloud.adapter.pull;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.adapter.AbsCloudCollectionMappingAdapter;

public class PullJourneyMappingAdapter extends AbsCloudCollectionMappingAdapter {
    public PullJourneyMappingAdapter(Context context) {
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
        // Callers get null for any account, extras or token passed in.
        return null;
    }
}
