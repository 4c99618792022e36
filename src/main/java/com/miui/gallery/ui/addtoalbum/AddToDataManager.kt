/*
 * Holds one process-wide list of media URIs: one caller stores it, another reads it, and clearData
 * releases it.
 */
package com.miui.gallery.ui.addtoalbum

import android.net.Uri

/**
 * 暂存待添加到相册的媒体 URI
 */
object AddToDataManager {
    @JvmField
    var mediaUris: ArrayList<Uri>? = null

    fun setMediaURIs(mediaUris: ArrayList<Uri>?) {
        AddToDataManager.mediaUris = mediaUris
    }

    fun getMediaURIs(): ArrayList<Uri>? {
        return mediaUris
    }

    /**
     * 清空数据
     */
    fun clearData() {
        mediaUris = null
    }
}
