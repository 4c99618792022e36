package com.miui.gallery.data;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * A picture of the device's media store (written from its callers): the table of its rows.
 */
public class LocalImage {
    /** The media store's image table of the internal or the external volume. */
    public static Uri getBaseUri(boolean isInternal) {
        return isInternal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
