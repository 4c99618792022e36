/*
 * Holds a shared album's name, cover path and cover id; all nullable.
 */
package com.miui.gallery.share

data class ShareAlbumData (val albumName: String?, val coverPath: String?, val coverId: String?)
