/*
 * Runs the two startup favorite syncs on the first call: gallery favorites into MediaStore through
 * FavoriteSync.syncFavoriteInit, then FavoriteSyncFromMediaStore.startSync. The flag is set before
 * any work, so later calls return and a failed run is only logged, never retried. An exception in
 * the first step also skips the second.
 */
package com.miui.gallery.provider.cloudmanager.mediastore;

import android.content.Context;

import com.miui.gallery.util.logger.DefaultLogger;

public class FavoriteSyncHelper {

    public static volatile boolean sSyncDone;

    public static void syncFavorite(Context context) {
        if (sSyncDone) {
            return;
        }
        sSyncDone = true;
        try {
            DefaultLogger.i("FavoriteSyncHelper", "syncFavorite gallery sync to mediaStore start");
            FavoriteSync.syncFavoriteInit();
            DefaultLogger.i("FavoriteSyncHelper", "syncFavorite: gallery favorite sync to mediaStore");
            FavoriteSyncFromMediaStore.startSync(context);
            DefaultLogger.i("FavoriteSyncHelper", "syncFavorite: mediaStore favorite sync to gallery");
        } catch (Exception e) {
            DefaultLogger.e("FavoriteSyncHelper", "syncFavorite: favorite sync failed", e);
        }
    }
}
