/*
 * Immutable record of one tagged photo's creation time and file path.
 */
package com.miui.gallery.ui.photoPage.bars.data

data class FaceRoiPhotoItem(val createTime: Long, val path: String)
