package com.miui.gallery.cloud.peopleface;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;

/**
 * The people push: the people groups (SyncPeopleGroupFromLocal), then the faces (SyncFaceImageFromLocal: faces
 * added to or taken from people that are on the server, and people removed on the device).
 */
public class SyncFaceFromLocal {
    private final Context mContext;
    private final Account mAccount;
    private final GalleryExtendedAuthToken mToken;

    public SyncFaceFromLocal(Context context, Account account, GalleryExtendedAuthToken token) {
        mContext = context;
        mAccount = account;
        mToken = token;
    }

    public void sync() {
        new SyncPeopleGroupFromLocal(mContext, mAccount, mToken).sync();
        new SyncFaceImageFromLocal(mContext, mAccount, mToken).sync();
    }
}
