/*
 * Callback for deleting the card at a given position.
 */
package com.miui.gallery.ui.album.callback

/**
 * 处理删除卡片功能
 */
interface OnDeleteCardHandler {
    fun handleDeleteCard(position: Int)
}
