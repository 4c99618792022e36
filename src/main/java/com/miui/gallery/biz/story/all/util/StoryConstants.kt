/*
 * Reports whether stories can be shown by lazily combining the story-generation feature check with
 * media editor availability; isSupportStory is the single read path over that shared lazy value.
 */
package com.miui.gallery.biz.story.all.util

import com.miui.gallery.assistant.manager.MediaFeatureManager
import com.miui.gallery.util.LazyValue
import com.miui.mediaeditor.api.MediaEditorApiHelper

object StoryConstants {
    // Story support needs story generation and a usable media editor; evaluated once
    @JvmField
    val SUPPORT_STORY =
        object : LazyValue<Any?, Boolean>() {
            override fun onInit(param: Any?): Boolean {
                return MediaFeatureManager.isStoryGenerateEnable() &&
                    !MediaEditorApiHelper.isNotSupportMediaEditor()
            }
        }

    @JvmStatic
    fun isSupportStory(): Boolean {
        // Null is passed because onInit ignores its parameter.
        return SUPPORT_STORY.get(null)
    }
}
