package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.data.remote.RequestItemBase;

/**
 * The older sync's request operation (written from its subclasses, the people operations of
 * cloud.peopleface.syncoperation): it sends its own request for the item and answers the older result enum.
 */
public abstract class RequestOperationBase {
    protected final Context mContext;

    public RequestOperationBase(Context context) {
        mContext = context;
    }

    public abstract CheckResult.GallerySyncResult execute(Account account, GalleryExtendedAuthToken authToken,
            String ckey, RequestItemBase requestItemBase) throws Exception;
}
