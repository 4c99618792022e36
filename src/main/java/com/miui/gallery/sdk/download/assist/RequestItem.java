package com.miui.gallery.sdk.download.assist;

import com.miui.gallery.data.DBImage;

/** A download with the database row of its item (null when the row is gone). */
public class RequestItem {
    public final DownloadItem mDownloadItem;
    public final DBImage mDBItem;

    public RequestItem(DownloadItem downloadItem, DBImage dbItem) {
        mDownloadItem = downloadItem;
        mDBItem = dbItem;
    }
}
