/*
 * Restricts an album cache to recent albums, leaving out hidden ones unless the show-hidden
 * preference is on, and keeps its sort order in preferences.
 */
package com.miui.gallery.data;

import android.content.Context;

import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.util.AlbumUtils;

public class RecentAlbumCache extends AlbumCacheBase {
    public RecentAlbumCache(MediaSet mediaSet, Context context) {
        super(mediaSet, context);
    }

    @Override
    protected boolean canDisplay(DBAlbum album) {
        // With hidden albums shown, recency alone decides; otherwise a recent album that is also
        // hidden is rejected.
        return PreferenceHelper.sIsShowHidden() ? AlbumUtils.isRecentAlbum(album) : !AlbumUtils.isHiddenAlbum(album) && AlbumUtils.isRecentAlbum(album);
    }

    @Override
    protected int readSortBy() {
        return PreferenceHelper.sGetRecentAlbumsSortBy();
    }

    @Override
    public void setSortBy(int sortBy) {
        // Written to the same preference that readSortBy reads, so the new order is what
        // readSortBy returns next.
        PreferenceHelper.sSetRecentAlbumsSortBy(sortBy);
    }
}
