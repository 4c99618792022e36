/*
 * Holds one download request with its temp file, a state that starts as needing download, and a
 * result that starts as Ok.
 */
package com.miui.gallery.cloud;

import java.io.File;
import com.miui.gallery.data.remote.RequestCloudItem;

class DownloadItem {
    public static final int DOWNLOAD_STATE_DOWNLOAD_EXIST = 2;
    public static final int DOWNLOAD_STATE_NEED_DOWNLOAD = 3;
    public static final int DOWNLOAD_STATE_SOURCE_EXIST = 1;
    public File downloadTempFile;
    public int downloadState = DOWNLOAD_STATE_NEED_DOWNLOAD;
    public CheckResult.GallerySyncResult downloadResult = CheckResult.GallerySyncResult.Ok;
    public RequestCloudItem requestItem;

    public DownloadItem(RequestCloudItem requestItem) {
        this.requestItem = requestItem;
    }
}
