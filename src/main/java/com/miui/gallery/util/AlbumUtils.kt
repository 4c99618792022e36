/*
 * Turns album data into fixed Chinese category labels and display names for album view beans. Each
 * label comes from an if-else chain of Album predicates where the first true test wins, so the
 * order decides the result when an album fits several categories. Inputs that match no branch of
 * the type-dispatching overloads get an empty string.
 */
package com.miui.gallery.util

import com.miui.gallery.model.dto.Album
import com.miui.gallery.ui.album.common.CommonAlbumItemViewBean
import com.miui.gallery.ui.album.main.viewbean.FourPalaceGridCoverViewBean

object AlbumUtils {
    fun getAlbumType(coverPath: String?, id: Long, serverId: String?, babyInfo: String?, peopleId: String?): String {
        // Example: a share album whose serverId also passes isHomeAlbum gets the home screensaver
        // label, never the share one. Anything that fails every test falls through to the app
        // album label.
        return if (Album.isHomeAlbum(serverId)) "特殊相册_家庭屏保" else if (Album.isBabyAlbum(id, babyInfo, peopleId)) "特殊相册_宝宝" else if (Album.isShareAlbum(id)) "特殊相册_共享" else if (Album.isSystemAlbum(serverId)) "系统相册" else if (Album.isUserCreateAlbum(coverPath)) "自建相册" else if (Album.isOtherAlbums(id)) "其它相册" else "APP相册"
    }

    fun getAlbumType(type: Int): String {
        // Codes 1, 2 and 5 map to the people, group and pet labels. Any other code, including 0,
        // yields an empty string.
        return if (type == 1) "人物" else if (type == 2) "群组" else if (type == 5) "宠物" else ""
    }

    // 根据传入的类型 获取相册类型
    fun getAlbumType(viewBean: Any): String {
        var type = ""
        when (viewBean) {
            is CommonAlbumItemViewBean<*, *> -> {
                var serverId: String? = null
                var babyInfo: String? = null
                var peopleId: String? = null
                // A source that is not an album is still classified, with server, baby and
                // people ids left null.
                val entity = viewBean.source
                // check entity is album
                if (entity is Album) {
                    serverId = entity.serverId
                    babyInfo = entity.babyInfo
                    peopleId = entity.peopleId
                }
                type = getAlbumType(viewBean.coverPath, viewBean.id, serverId, babyInfo, peopleId)
            }
            is FourPalaceGridCoverViewBean<*> -> {
                // Only the id is known here, so the serverId-based tests and the cover-path test
                // all receive null.
                type = getAlbumType(null, viewBean.id, null, null, null)
            }
        }
        return type
    }

    // 根据传入的类型 获取相册名称
    fun getAlbumName(viewBean: Any): String {
        var name = ""
        when (viewBean) {
            is CommonAlbumItemViewBean<*, *> -> {
                name = viewBean.title
            }

            is FourPalaceGridCoverViewBean<*> -> {
                name = viewBean.albumName
            }
        }
        return name
    }

    fun getAlbumType(coverPath: String?, isBaby: Boolean, id: Long, serverId: String?): String {
        return if (Album.isHomeAlbum(serverId)) "特殊相册_家庭屏保" else if (isBaby) "特殊相册_宝宝" else if (Album.isShareAlbum(id)) "特殊相册_共享" else if (Album.isSystemAlbum(serverId)) "系统相册" else if (Album.isUserCreateAlbum(coverPath)) "自建相册" else if (Album.isOtherAlbums(id)) "其它相册" else "APP相册"
    }
}
