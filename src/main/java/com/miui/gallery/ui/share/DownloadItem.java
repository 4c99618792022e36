package com.miui.gallery.ui.share;

import com.miui.gallery.sdk.download.DownloadType;

/**
 * An item whose preparation starts with a download from the cloud: of this kind, under this file title. Written
 * from its implementers.
 */
public interface DownloadItem extends PrepareItem {
    /** The step bit of the download. */
    int FLAG_DOWNLOAD = 1;

    DownloadType getDownloadType();

    String getFileTitle();
}
