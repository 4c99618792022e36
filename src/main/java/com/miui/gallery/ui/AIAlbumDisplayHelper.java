package com.miui.gallery.ui;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Whether the AI albums (the cloud search's albums) show (written from its callers): the cloud search status that
 * the last status request stored. When it changes, the albums are told, so the album pages read them again.
 */
public class AIAlbumDisplayHelper {
    private static final String TAG = "AIAlbumDisplayHelper";

    private static final class SingletonHolder {
        private static final AIAlbumDisplayHelper INSTANCE = new AIAlbumDisplayHelper();
    }

    private volatile Boolean mCloudSearchEnable;

    public static AIAlbumDisplayHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** Whether the cloud search (and so the AI albums) is on, as last stored. */
    public boolean isCloudSearchEnable() {
        Boolean enable = mCloudSearchEnable;
        return enable != null ? enable : GalleryPreferences.Search.isCloudSearchEnable();
    }

    /** Reads the stored status again; a change is told to the albums' observers. */
    public void requeryStatusAndNotifyStatusChange() {
        boolean enable = GalleryPreferences.Search.isCloudSearchEnable();
        Boolean previous = mCloudSearchEnable;
        mCloudSearchEnable = enable;
        if (previous == null || previous != enable) {
            DefaultLogger.d(TAG, "cloud search enable: %s", enable);
            GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(GalleryContract.Album.URI, null, false);
        }
    }
}
