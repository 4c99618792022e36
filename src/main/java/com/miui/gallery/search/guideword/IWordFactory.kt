/*
 * Contract each guide-word generator implements: availability, creation, release.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.search.SearchGuideWord

interface IWordFactory {
    fun isAvailable(): Boolean

    fun createWords(refreshWordList: List<SearchGuideWord>)

    fun release()
}
