package com.miui.gallery.cloud.adapter;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.util.SyncLogger;

/**
 * One step of the gallery's cloud sync (push the owner's media, pull the pinned items, ...): the sync runs each
 * adapter whose binding reason is among the reasons of the sync, through performSync.
 */
public abstract class AbstractSyncAdapter {
    protected final String TAG = getClass().getSimpleName();
    private final Context mContext;

    public AbstractSyncAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** The sync reason bits that this adapter serves. */
    public abstract long getBindingReason();

    /** Whether the adapter's work goes on after onPerformSync returned. */
    public abstract boolean isAsynchronous();

    public abstract GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken)
            throws Exception;

    /** Runs the step for the account; a failure becomes an UNKNOWN result with its exception, no result OK. */
    public GallerySyncResult performSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken) {
        try {
            GallerySyncResult result = onPerformSync(account, extras != null ? extras : new Bundle(), authToken);
            return result != null ? result : new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
        } catch (Exception e) {
            SyncLogger.e(TAG, e);
            return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.UNKNOWN).setException(e).build();
        }
    }
}
