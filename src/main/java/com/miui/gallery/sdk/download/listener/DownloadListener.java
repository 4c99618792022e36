package com.miui.gallery.sdk.download.listener;

import android.net.Uri;

import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadedItem;

/** What the caller of a download hears; each callback does nothing unless overridden. */
public interface DownloadListener {
    default void onDownloadStarted(Uri uri, DownloadType type) {
    }

    default void onDownloadSuccess(Uri uri, DownloadType type, DownloadedItem item) {
    }

    default void onDownloadFail(Uri uri, DownloadType type, DownloadFailReason reason) {
    }

    default void onDownloadCancel(Uri uri, DownloadType type) {
    }
}
