/*
 * Adds nothing to DownloadOwnerCloud, so owner videos download through the same owner paths.
 */
package com.miui.gallery.cloud;

import android.content.Context;

public class DownloadOwnerVideo extends DownloadOwnerCloud {
    public DownloadOwnerVideo(Context context) {
        super(context);
    }
}
