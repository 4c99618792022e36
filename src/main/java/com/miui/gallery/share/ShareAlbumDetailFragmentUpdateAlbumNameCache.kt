/*
 * Renames the fragment's album in the album cache. The row is matched by comparing _id with the
 * album id written as a string.
 */
package com.miui.gallery.share

import android.content.ContentValues
import com.miui.gallery.provider.cache.AlbumCacheManager

fun updateAlbumNameCache(fragment: ShareAlbumDetailFragment, name: String) {
    val contentValues = ContentValues()
    contentValues.put("name", name)
    val where = "_id=?"
    val albumId = fragment.mAlbumId
    val whereArgs = arrayOf(albumId.toString())
    AlbumCacheManager.getInstance().update(where, whereArgs, contentValues)
}
