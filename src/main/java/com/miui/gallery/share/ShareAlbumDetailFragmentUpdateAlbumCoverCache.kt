/*
 * Writes a cover id into the album cache entry for the fragment's album.
 */
package com.miui.gallery.share

import android.content.ContentValues
import com.miui.gallery.provider.cache.AlbumCacheManager

fun updateAlbumCoverCache(fragment: ShareAlbumDetailFragment, coverId: Long?) {
    val contentValues = ContentValues()
    // A value of -1 means no cover and is stored as NULL. Any other value, null included, is
    // passed straight to put.
    if (coverId == -1L) {
        contentValues.putNull("coverId")
    } else {
        contentValues.put("coverId", coverId)
    }
    AlbumCacheManager.getInstance().update(fragment.mAlbumId, contentValues)
}
