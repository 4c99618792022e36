package com.miui.gallery.cloud.operation.create;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.cloud.e2ee.GalleryKssManager;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.xiaomi.opensdk.exception.UnretriableException;

/** The upload of a new media row of the owner's albums, through the owner's upload controller. */
public class CreateOwnerImage extends CreateImageBase {
    public CreateOwnerImage(Context context) {
        super(context);
    }

    @Override
    protected void doUpload(RequestCloudItem item, Account account) throws UnretriableException {
        GalleryKssManager.doOwnerUpload(item, account);
    }
}
