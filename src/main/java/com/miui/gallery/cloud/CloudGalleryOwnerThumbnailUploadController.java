/*
 * Owner-side thumbnail upload controller that only passes the account to the base class.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;

public class CloudGalleryOwnerThumbnailUploadController extends CloudGalleryThumbnailUploadControllerBase {
    public CloudGalleryOwnerThumbnailUploadController(Account mAccount) {
        super(mAccount);
    }

}
