/*
 * Caches string pairs in one shared mutable map; null or empty keys or values are never stored,
 * and a null key reads null or removes nothing.
 */
package com.miui.gallery.util

object VirtualAlbumMediaTransform {
    val cacheMap = mutableMapOf<String, String>()

    fun cacheMedia(key: String?, value: String?) {
        if (key.isNullOrEmpty() || value.isNullOrEmpty()) return
        cacheMap[key] = value
    }

    fun getMediaByKey(key: String?): String? {
        key ?: return null
        return cacheMap[key]
    }

    fun removeByKey(key: String?) {
        key ?: return
        cacheMap.remove(key)
    }
}
