package com.miui.gallery.provider.cloudmanager.handleFile;

import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SyncUtil;

/** What follows the cloud manager's file operations: the media lists read again, the changes synced. */
public class FileHandleManager {
    /** The media changed: the lists over the media URIs read them again. */
    public static void notifyRefreshMediaManager() {
        GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(GalleryContract.Media.URI, null);
    }

    /** A sync of the changed media (nothing happens without an account). */
    public static void requestSync(Context context) {
        SyncUtil.requestSync(context);
    }
}
