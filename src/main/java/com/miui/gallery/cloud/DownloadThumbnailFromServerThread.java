/*
 * Worker thread that downloads thumbnails, download type 2, by running
 * DownloadFromServer.downloadThumbnailFiles once per pass of the base thread loop.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import miui.net.ExtendedAuthToken;

public class DownloadThumbnailFromServerThread extends DownloadFromServerThreadBase {

    public DownloadThumbnailFromServerThread(Context context, Account account, ExtendedAuthToken extToken, boolean isShareItem) {
        super(context, account, extToken, isShareItem);
    }

    @Override
    protected int download(Context context, Account account, ExtendedAuthToken extToken, SyncStateManager syncStateManager, boolean isShareItem) throws Exception {
        Log.d("DownloadThumbnailFromServerThread", "DOWNLOAD_THREAD:download thumbnails");
        // Reactivating the type 2 list here means a list stopped by exit() takes new items again
        // before the download starts.
        CloudDownloadListController.getInstance(2).setActive(true);
        int result = DownloadFromServer.downloadThumbnailFiles(context, account, extToken,
                syncStateManager, false, isShareItem);
        // The log says the thread ends, but the base run loop stops only when this result is 2.
        Log.d("DownloadThumbnailFromServerThread", "DOWNLOAD_THREAD:thumbnails download exit, end the thread.");
        return result;
    }
}
