package com.miui.gallery.ui

import android.os.Bundle

/**
 * The album detail page as the album hosts make it ([AlbumCommonFragment] for one album, the grouping pager's
 * [com.miui.gallery.adapter.AlbumDetailGroupingAdapter] for each album of a group): [AlbumDetailFragment] on
 * the album whose id [newInstance] is given, with the host's other arguments.
 */
open class ModernAlbumDetailFragment : AlbumDetailFragment() {

    companion object {
        /** The page of the album [albumId]; [args] (the host's arguments, copied) gives its name and flags. */
        fun newInstance(albumId: Long, args: Bundle?): ModernAlbumDetailFragment {
            val bundle = if (args != null) Bundle(args) else Bundle()
            bundle.putLong("album_id", albumId)
            return ModernAlbumDetailFragment().apply { arguments = bundle }
        }
    }
}
