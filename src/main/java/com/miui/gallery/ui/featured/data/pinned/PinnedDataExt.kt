/*
 * Converts a PinnedCollections record into a PinnedAlbumItemData, copying ids, titles, type and
 * cover data; the optional Album contributes only its cover URI.
 */
package com.miui.gallery.ui.featured.data.pinned

import android.net.Uri
import com.miui.gallery.model.dto.Album
import com.miui.gallery.ui.pinned.model.PinnedCollections

fun PinnedCollections.toPinnedAlbumItemData(album: Album?=null): PinnedAlbumItemData {
    return PinnedAlbumItemData().apply {
          setId(this@toPinnedAlbumItemData.id)
          setTitle(displayName)
          mName = this@toPinnedAlbumItemData.name.orEmpty()
          mType = type
          mCoverId = coverId
          // A count of 12 shows as "12"; zero or less leaves the subtitle empty.
          subTitle = if (photoCount > 0) photoCount.toString() else ""
          this@toPinnedAlbumItemData.localCollectionId?.let { localCollectionId = it }
          mServerCollectionId = serverCollectionId
          // Always exactly one entry, an empty path when coverPath is null.
          images = coverPath?.let { path ->
                listOf(path)
          } ?: listOf("")
         album?.coverUri?.let{coverUri = ArrayList<Uri>().apply {
              add(it)
         }}
    }
}
