/*
 * Callbacks for each stage of one item's download, each given the item's Uri and download type;
 * the success callback also carries the downloaded file.
 */
package com.miui.gallery.sdk.download;

import android.net.Uri;

public interface DownloadListener {

    void onDownloadStarted(Uri uri, DownloadType type);

    void onDownloadSuccess(Uri uri, DownloadType type, DownloadedItem item);

    void onDownloadCancel(Uri uri, DownloadType type);

    void onDownloadFail(Uri uri, DownloadType type, DownloadFailReason reason);
}
