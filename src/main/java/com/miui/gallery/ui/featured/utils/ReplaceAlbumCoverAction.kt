package com.miui.gallery.ui.featured.utils

import com.miui.gallery.app.fragment.GalleryFragment
import com.miui.gallery.model.dto.Album
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils
import com.miui.gallery.ui.featured.type.MultiItemType
import kotlin.jvm.internal.Ref

internal fun runReplaceAlbumCover(
    fragment: GalleryFragment,
    album: Ref.ObjectRef<Album>,
    replaceAlbumCoverCallback: ReplaceAlbumCoverUtils.CallBack,
    type: MultiItemType
) {
    // The single album goes in as a one-item list; its Ref element is read when this runs.
    ReplaceAlbumCoverUtils.startReplaceAlbumCover(
        fragment,
        listOf(album.element),
        replaceAlbumCoverCallback,
        87,
        null,
        type
    )
}
