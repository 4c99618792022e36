/*
 * Offers scene names as single-tag guide words, but only names listed in a bundled CSV whitelist
 * pass canCreateGuideWord. The whitelist lives in the companion object, so every instance shares
 * it. It is read on the first check while empty. release empties it again, and the next check then
 * rereads the asset.
 */
package com.miui.gallery.search.guideword

import ch.qos.logback.core.util.CloseUtil
import com.miui.gallery.GalleryApp
import com.miui.gallery.card.scenario.MediaSceneManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.utils.WordTypeUtils
import java.io.InputStreamReader
import java.util.HashSet

class TagWordFactory : BaseWordFactory() {

    companion object {
        private const val TAG = "TagWordFactory"

        // Filled lazily from the asset file on first use
        private val TAG_WORD_WHITE_LIST = HashSet<String>()
    }

    override fun getWordType(): String = WordTypeUtils.TAG_TYPE

    /**
     * Only the first list carries words: one Chinese scene name per visible scene that has media.
     * The second list is null because a tag word takes no partner.
     */
    override fun getBasicWords(): Pair<List<String>, List<String>?> {
        val words = MediaSceneManager.INSTANCE.getAllVisibleSceneIgnoreEmptyMedia()
        return Pair(mutableListOf<String>().apply { words.forEach { add(it.sceneName.zhCNName) } }, null)
    }

    /**
     * An empty word is rejected before any file access. If the asset yields no lines, the set
     * stays empty and the file is reread on every call.
     */
    override fun canCreateGuideWord(word1: String, joinWord: String?): Boolean {
        if ("" == word1) {
            return false
        }

        if (TAG_WORD_WHITE_LIST.isEmpty()) {
            val beginTime = System.currentTimeMillis()
            readGuideWordTag()
            DefaultLogger.w(TAG, "read white list cost ${System.currentTimeMillis() - beginTime}")
        }
        return TAG_WORD_WHITE_LIST.contains(word1)
    }

    /**
     * Each line of the asset becomes one whitelist entry as it stands. An open or read failure
     * propagates to the caller after the reader is closed.
     */
    private fun readGuideWordTag() {
        var isr: InputStreamReader? = null
        try {
            isr = InputStreamReader(
                GalleryApp.sGetAndroidContext().resources.assets.open("scene_search_guide_word_tag_name.csv"))
            TAG_WORD_WHITE_LIST.addAll(isr.readLines())
        } finally {
            CloseUtil.closeQuietly(isr)
        }
    }

    /**
     * word2 is ignored, so the guide word is just the tag name itself.
     */
    override fun createGuideWord(word1: String, word2: String): SearchGuideWord {
        return SearchGuideWord(word1, getWordType(), 1, System.currentTimeMillis(), 1)
    }

    override fun release() {
        TAG_WORD_WHITE_LIST.clear()
    }
}
