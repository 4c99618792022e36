package com.miui.gallery.biz.albumpermission.data

import com.miui.gallery.provider.cache.IAlbum

/**
 * Implements IAlbum through id and name. Only granted and applicable can change after
 * construction.
 */
class PermissionAlbum(override val id: Long,
                      override val name: String,
                      val directoryPath: String?,
                      val coverPath: String?,
                      val serverId: String?,
                      var granted: Boolean,
                      var applicable: Boolean,
                      val albums: MutableList<IAlbum>,
                      val localPaths: Array<String>) : IAlbum
