/*
 * Pairs a download item with its database record; both fields are final and set once in the
 * constructor.
 */
package com.miui.gallery.sdk.download;

import com.miui.gallery.data.DBImage;

class RequestItem {

    final DownloadItem mDownloadItem;
    final DBImage mDBItem;

    public RequestItem(DownloadItem downloadItem, DBImage dBItem) {
        mDownloadItem = downloadItem;
        mDBItem = dBItem;
    }
}
