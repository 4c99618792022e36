/*
 * Downloads a batch of items for one account with the given auth token, using the adapter to map
 * item Uris to database images.
 */
package com.miui.gallery.sdk.download;

import android.accounts.Account;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.sdk.download.assist.DownloadItem;

import java.util.List;

public interface IDownloader {

    void download(Account account, GalleryExtendedAuthToken token, List<DownloadItem> batch, IUriAdapter uriAdapter);
}
