/*
 * Download controller for shared items that keeps the base request flow but uses the sharer's
 * space-full listener and adds a sharedGalleryId parameter.
 */
package com.miui.gallery.cloud.e2ee;

import android.accounts.Account;

import com.miui.gallery.cloud.CloudUrlProvider;
import com.miui.gallery.cloud.space.SpaceFullHandler;

import java.util.HashMap;
import java.util.Map;

public class CloudGalleryShareDownloadController extends CloudGalleryDownloadControllerBase {
    public CloudGalleryShareDownloadController(Account account, CloudUrlProvider urlProvider) {
        super(account, urlProvider);
    }

    @Override
    public SpaceFullHandler.SpaceFullListener getSpaceFullListener() {
        return SpaceFullHandler.getSharerSpaceFullListener();
    }

    @Override
    public Map<String, String> getRequestDownloadParams(int retryCountDown) {
        Map<String, String> requestDownloadParams = super.getRequestDownloadParams(retryCountDown);
        if (requestDownloadParams == null) {
            requestDownloadParams = new HashMap<>();
        }
        // The download request id already used in the URL is sent again as sharedGalleryId.
        requestDownloadParams.put("sharedGalleryId", this.mRequestCloudItem.dbCloud.getDownloadRequestId());
        return requestDownloadParams;
    }
}
