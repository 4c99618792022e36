/*
 * Holds one album's data for the album-permission feature as an IAlbum, grouping the albums and
 * local paths it covers with its directory, cover and server id. granted and applicable are
 * mutable, so changing either keeps itemSameAs true but makes contentSameAs false when compared
 * with an earlier copy.
 */
package com.miui.gallery.biz.albumpermission.data

import com.miui.gallery.provider.cache.IAlbum

class PermissionAlbum(override val id: Long,
                      override val name: String,
                      val directoryPath: String?,
                      val coverPath: String?,
                      val serverId: String?,
                      var granted: Boolean,
                      var applicable: Boolean,
                      val albums: MutableList<IAlbum>,
                      val localPaths: Array<String>) : IAlbum {

    /** The same album: the same id. */
    override fun itemSameAs(other: Any?): Boolean = other is PermissionAlbum && other.id == id

    /** Shown alike: the same name, cover and permission state. */
    override fun contentSameAs(other: Any?): Boolean = other is PermissionAlbum && other.name == name &&
        other.coverPath == coverPath && other.granted == granted && other.applicable == applicable
}
