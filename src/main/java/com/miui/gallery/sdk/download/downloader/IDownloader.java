package com.miui.gallery.sdk.download.downloader;

import android.accounts.Account;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.sdk.download.assist.DownloadItem;

import java.util.List;

/** Downloads a batch of items for an account; each item's listener hears its outcome. */
public interface IDownloader {
    void download(Account account, GalleryExtendedAuthToken token, List<DownloadItem> items);

    /** Stops what the downloader is doing. */
    void cancel();
}
