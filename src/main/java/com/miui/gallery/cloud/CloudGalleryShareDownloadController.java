package com.miui.gallery.cloud;

import android.accounts.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * Download controller for shared-album items that uses the sharer space-full listener and sends
 * the item's download request id as sharedGalleryId.
 */
public class CloudGalleryShareDownloadController extends CloudGalleryDownloadControllerBase {
    public CloudGalleryShareDownloadController(Account account, CloudUrlProvider urlProvider) {
        super(account, urlProvider);
    }

    @Override
    public SpaceFullHandler.SpaceFullListener getSpaceFullListener() {
        return SpaceFullHandler.getSharerSpaceFullListener();
    }

    @Override
    public Map<String, String> getRequestDownloadParams(int kid) {
        Map<String, String> params = super.getRequestDownloadParams(kid);
        // The base map may be null, so a fresh map is made before the shared gallery id is added.
        if(params == null) {
            params = new HashMap<String, String>();
        }
        params.put("sharedGalleryId", mRequestCloudItem.dbCloud.getDownloadRequestId());
        return params;
    }
}
