/*
 * Specializes DownloadCloudBase for the owner's own cloud items. Request URLs come from
 * HostManager.OwnerImage, share items are rejected as invalid, and the transfer itself is
 * delegated to GalleryKssManager.doOwnerDownload with the given listener.
 */
package com.miui.gallery.cloud;

import android.content.Context;

import com.miui.gallery.cloud.e2ee.GalleryKssManager;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.MiCloudFileListener;

public class DownloadOwnerCloud extends DownloadCloudBase {
    public DownloadOwnerCloud(Context context) {
        super(context);
    }

    @Override
    protected String getRequestDownloadUrl(String userId, String itemId) {
        return HostManager.OwnerImage.getDownloadUrl(itemId);
    }

    @Override
    protected String getRequestThumbnailUrl(String userId) {
        return HostManager.OwnerImage.getRequestThumbnailUrl();
    }

    @Override
    protected boolean isValidItem(DBImage dbImage) {
        return !dbImage.isShareItem();
    }

    @Override
    protected void doDownload(RequestCloudItem item, MiCloudFileListener listener) throws RetriableException,
            UnretriableException, AuthenticationException, InterruptedException {
        GalleryKssManager.doOwnerDownload(item, listener);
    }
}
