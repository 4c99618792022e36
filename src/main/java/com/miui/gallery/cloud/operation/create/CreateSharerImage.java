package com.miui.gallery.cloud.operation.create;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.cloud.e2ee.GalleryKssManager;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.xiaomi.opensdk.exception.UnretriableException;

/** The upload of a new media row of a shared album, through the share upload controller. */
public class CreateSharerImage extends CreateImageBase {
    public CreateSharerImage(Context context) {
        super(context);
    }

    @Override
    protected void doUpload(RequestCloudItem item, Account account) throws UnretriableException {
        GalleryKssManager.doSharerUpload(item, account);
    }
}
