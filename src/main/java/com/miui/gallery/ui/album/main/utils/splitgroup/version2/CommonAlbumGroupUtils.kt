/*
 * Gets an album's group-type string from AlbumSplitModeImpl and checks whether it equals
 * "group_third"; a null album is passed through as is.
 */
package com.miui.gallery.ui.album.main.utils.splitgroup.version2

import com.miui.gallery.model.dto.Album

object CommonAlbumGroupUtils {

    @Suppress("MemberVisibilityCanBePrivate")
    fun getAlbumGroupType(album: Album?): String {
        return AlbumSplitModeImpl.internalGetGroupType(album)
    }

    fun isGroupThird(album: Album?): Boolean {
        return getAlbumGroupType(album) == "group_third"
    }
}
