/*
 * Opens cover replacement for one album, forwarding the fragment, optional callback and item type
 * to ReplaceAlbumCoverUtils.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.app.fragment.GalleryFragment
import com.miui.gallery.model.dto.Album
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils
import com.miui.gallery.ui.featured.type.MultiItemType

/**
 * A null callback is passed on as is; the other arguments are fixed on every call.
 */
internal fun changeAlbumCover(
    fragment: GalleryFragment,
    album: Album,
    replaceAlbumCoverCallback: ReplaceAlbumCoverUtils.CallBack?,
    type: MultiItemType
) {
    // The single album goes in as a one-item list.
    ReplaceAlbumCoverUtils.startReplaceAlbumCover(
        fragment,
        listOf(album),
        replaceAlbumCoverCallback,
        87,
        null,
        type
    )
}
