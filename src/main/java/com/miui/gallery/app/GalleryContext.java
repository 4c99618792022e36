/*
 * Declares what a gallery context supplies: the Android context and resources, the data manager, a
 * thread pool and the album cache.
 */
package com.miui.gallery.app;

import android.content.Context;
import android.content.res.Resources;

import com.miui.gallery.data.AlbumCacheBase;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.util.ThreadPool;

public interface GalleryContext {
    AlbumCacheBase getAllAlbumCache();

    Context getAndroidContext();

    DataManager getDataManager();

    Resources getResources();

    ThreadPool getThreadPool();
}
