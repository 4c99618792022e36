/*
 * Inherits all shared-item download behavior unchanged and only forwards the context.
 */
package com.miui.gallery.cloud;

import android.content.Context;

public class DownloadSharerVideo extends DownloadSharerCloud {
    public DownloadSharerVideo(Context context) {
        super(context);
    }
}
