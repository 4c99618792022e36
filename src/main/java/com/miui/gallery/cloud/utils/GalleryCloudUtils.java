package com.miui.gallery.cloud.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.Uri;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryContract;

/**
 * The sync layer's uris of the gallery provider and the facts of the account that it syncs for.
 */
public class GalleryCloudUtils {
    private static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";

    /** Every media row, local or synced. */
    public static final Uri CLOUD_URI = GalleryContract.Cloud.CLOUD_URI;
    /** The rows of shared albums' media. */
    public static final Uri SHARE_IMAGE_URI = GalleryContract.ShareImage.SHARE_URI;
    /** The rows of the albums shared with the account. */
    public static final Uri SHARE_ALBUM_URI = GalleryContract.ShareAlbum.OTHER_SHARE_URI;
    /** The album rows. */
    public static final Uri ALBUM_URI = GalleryContract.Album.URI;
    /** The row of the synced account's settings (sync tags, sync info). */
    public static final Uri CLOUD_SETTING_URI = GalleryContract.AUTHORITY_URI.buildUpon().appendPath("cloudSetting").build();

    private GalleryCloudUtils() {
    }

    /** The name of the device's Xiaomi account, or null without one. */
    public static String getAccountName() {
        Account[] accounts = AccountManager.get(GalleryApp.sGetAndroidContext()).getAccountsByType(ACCOUNT_TYPE_XIAOMI);
        return accounts.length > 0 ? accounts[0].name : null;
    }

    /**
     * A column's element of a row's editedColumns, the list of the columns changed locally since the last sync:
     * the column's index between commas, so that one element never matches inside another.
     */
    public static String transformToEditedColumnsElement(int column) {
        return "," + column + ",";
    }
}
