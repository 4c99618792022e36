/*
 * Renames a story card through the shared StoryRepository instance.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.biz.story.all.data.StoryRepository

internal suspend fun renameStory(cardId: Long, newName: String) {
    StoryRepository.INSTANCE.renameCard(cardId, newName)
}
