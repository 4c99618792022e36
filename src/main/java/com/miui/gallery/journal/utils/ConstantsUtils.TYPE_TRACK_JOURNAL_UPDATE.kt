/*
 * Defines a nested enum of journal-update tracking kinds: adding or deleting an image, and user or
 * AI text updates.
 */
package com.miui.gallery.journal.utils

object ConstantsUtils {
    enum class TYPE_TRACK_JOURNAL_UPDATE {
        /**
         * 添加图片
         */
        ADD_IMAGE,
        /**
         * 删除图片
         */
        DELETE_IMAGE,
        /**
         * 用户更新文本
         */
        USER_UPDATE_TEXT,
        /**
         * AI更新文本
         */
        AI_UPDATE_TEXT
    }
}
