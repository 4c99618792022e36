/*
 * Adapts the download base class to shared items. Download and thumbnail URLs come from the
 * share-image host entries, only items whose isShareItem() is true are accepted, and the transfer
 * itself is handed to GalleryKssManager's sharer download.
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

public class DownloadSharerCloud extends DownloadCloudBase {
    public DownloadSharerCloud(Context context) {
        super(context);
    }

    @Override
    protected String getRequestDownloadUrl(String account, String sha1) {
        // The account argument is ignored, so the shared download URL depends only on the file's
        // SHA-1.
        return HostManager.ShareImage.getDownloadUrl(sha1);
    }

    @Override
    protected String getRequestThumbnailUrl(String account) {
        return HostManager.ShareImage.getRequestThumbnailUrl();
    }

    @Override
    protected boolean isValidItem(DBImage item) {
        return item.isShareItem();
    }

    @Override
    protected void doDownload(RequestCloudItem batchItem, MiCloudFileListener listener) throws
            RetriableException, UnretriableException, AuthenticationException, InterruptedException {
        // The batch item and listener are passed through as given, and any retriable, unretriable,
        // authentication or interrupt exception reaches the caller.
        GalleryKssManager.doSharerDownload(batchItem, listener);
    }
}
