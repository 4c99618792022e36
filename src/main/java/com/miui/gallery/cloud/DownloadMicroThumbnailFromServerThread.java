/*
 * Worker thread that downloads micro thumbnails, download type 1, by running
 * DownloadFromServer.downloadMicroThumbnailFiles once per pass of the base thread loop.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import miui.net.ExtendedAuthToken;

public class DownloadMicroThumbnailFromServerThread extends DownloadFromServerThreadBase {

    public DownloadMicroThumbnailFromServerThread(Context context, Account account, ExtendedAuthToken extToken, boolean isShareItem) {
        super(context, account, extToken, isShareItem);
    }

    @Override
    protected int download(Context context, Account account, ExtendedAuthToken extToken, SyncStateManager syncStateManager, boolean isShareItem) throws Exception {
        Log.d("DownloadMicroThumbnailFromServerThread", "DOWNLOAD_THREAD:download micro thumbnails");
        // getInstance creates the type 1 list if needed. setActive(true) turns the list back on
        // after exit() has cleared mActive, so add and getDownloadItem accept work again.
        CloudDownloadListController.getInstance(1).setActive(true);
        int result = DownloadFromServer.downloadMicroThumbnailFiles(context, account, extToken,
                syncStateManager, false, isShareItem);
        Log.d("DownloadMicroThumbnailFromServerThread", "DOWNLOAD_THREAD:micro thumbnails download exit, end the thread.");
        return result;
    }
}
