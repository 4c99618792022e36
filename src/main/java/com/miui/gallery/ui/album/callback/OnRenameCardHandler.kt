/*
 * Callback for renaming the card at a position to a possibly null album name.
 */
package com.miui.gallery.ui.album.callback

/**
 * 处理重命名卡片功能
 */
interface OnRenameCardHandler {
    fun handleRenameCard(position: Int, albumName: String?)
}
