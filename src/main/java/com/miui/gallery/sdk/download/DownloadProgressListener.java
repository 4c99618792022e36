/*
 * Reports the bytes downloaded so far against the total for one item's Uri and type.
 */
package com.miui.gallery.sdk.download;

import android.net.Uri;

public interface DownloadProgressListener {
    void onDownloadProgress(Uri uri, DownloadType type, long downloaded, long total);
}
