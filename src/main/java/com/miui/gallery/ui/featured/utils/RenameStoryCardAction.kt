package com.miui.gallery.ui.featured.utils

import com.miui.gallery.biz.story.all.data.StoryRepository
import kotlin.jvm.internal.Ref

internal suspend fun renameStoryCard(cardId: Ref.ObjectRef<Long>, newName: String) {
    // The card id must be set before calling, or !! throws.
    StoryRepository.INSTANCE.renameCard(cardId.element!!, newName)
}
