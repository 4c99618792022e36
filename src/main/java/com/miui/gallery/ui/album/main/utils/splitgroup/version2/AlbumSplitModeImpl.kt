package com.miui.gallery.ui.album.main.utils.splitgroup.version2

import com.miui.gallery.model.dto.Album
import com.miui.gallery.ui.album.main.utils.AlbumGroupByAlbumTypeFunction
import com.miui.gallery.ui.album.main.utils.splitgroup.ISplitGroupMode
import com.miui.gallery.ui.album.main.utils.splitgroup.SplitGroupResult

import io.reactivex.Flowable

/**
 * The album pages' grouping: system and virtual albums, then the albums made in the gallery, then other apps'
 * folders; groups without albums are left out. Sorted without a comparator, the system group shows the camera,
 * then the screenshots, then the rest, and the other groups keep the query's order.
 */
class AlbumSplitModeImpl : ISplitGroupMode {

    override fun <T : Album> splitGroup(
        items: List<T>,
        sort: Boolean,
        comparator: Comparator<Album>?
    ): Flowable<SplitGroupResult<T>> {
        return Flowable.fromCallable {
            val groups = LinkedHashMap<String, MutableList<T>>()
            groups[AlbumGroupByAlbumTypeFunction.GROUP_SYSTEM] = ArrayList()
            groups[AlbumGroupByAlbumTypeFunction.GROUP_USER] = ArrayList()
            groups[AlbumGroupByAlbumTypeFunction.GROUP_THIRD] = ArrayList()
            val illegal = ArrayList<T>()
            for (item in items) {
                val group = groups[internalGetGroupType(item)]
                if (group == null) illegal.add(item) else group.add(item)
            }
            if (sort) {
                for ((type, list) in groups) {
                    when {
                        comparator != null -> list.sortWith(comparator)
                        type == AlbumGroupByAlbumTypeFunction.GROUP_SYSTEM -> list.sortBy { systemRank(it) }
                    }
                }
            }
            val result = LinkedHashMap<String, List<T>>()
            groups.filterValues { it.isNotEmpty() }.forEach { (type, list) -> result[type] = list }
            SplitGroupResult<T>(result, illegal)
        }
    }

    override fun getGroupType(album: Album): String {
        return internalGetGroupType(album)
    }

    companion object {
        @JvmStatic
        fun internalGetGroupType(album: Album?): String {
            return if (album == null) AlbumGroupByAlbumTypeFunction.GROUP_THIRD
            else AlbumGroupByAlbumTypeFunction.getGroupType(album)
        }

        private fun systemRank(album: Album): Int {
            return when {
                album.isCameraAlbum -> 0
                album.isScreenshotsAlbum || album.isScreenshotsRecorders -> 1
                else -> 2
            }
        }
    }
}
