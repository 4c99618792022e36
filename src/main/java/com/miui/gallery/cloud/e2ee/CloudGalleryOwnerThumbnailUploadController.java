/*
 * Owner thumbnail upload controller that only passes the account to its base.
 */
package com.miui.gallery.cloud.e2ee;

import android.accounts.Account;

public class CloudGalleryOwnerThumbnailUploadController extends CloudGalleryThumbnailUploadControllerBase {
    public CloudGalleryOwnerThumbnailUploadController(Account account) {
        super(account);
    }
}
