/*
 * Builds guide words made of a date alone, one for each entry of
 * TimeGuideWordHelper.getAvailableTimeList. It is available only when search supports the lite
 * version alone.
 */
package com.miui.gallery.search.guideword

import android.text.TextUtils
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.utils.TimeGuideWordHelper
import com.miui.gallery.search.guideword.utils.WordTypeUtils
import com.miui.gallery.search.utils.SearchUtils

/**
 * @description: 日常联想词，即只输入日期的联想词
 */
class DailyWordFactory : BaseWordFactory() {

    override fun isAvailable(): Boolean {
        // 该联想词只在轻搜索版本生效
        return SearchUtils.isOnlySupportLiteSearch()
    }

    override fun getWordType(): String {
        return WordTypeUtils.ONLY_DAILY_TYPE
    }

    override fun getBasicWords(): Pair<List<String>, List<String>?> {
        val basicWords = TimeGuideWordHelper.getAvailableTimeList()
        // A null helper list makes createWords try each time word alone.
        return Pair(basicWords, null)
    }

    override fun canCreateGuideWord(word1: String, word2: String?): Boolean {
        // Only empty strings are rejected, and no media lookup is done.
        return !TextUtils.isEmpty(word1)
    }

    override fun createGuideWord(word1: String, word2: String): SearchGuideWord {
        // The time word is used as the name as it is, with no joining.
        return SearchGuideWord(word1, getWordType(), 1, System.currentTimeMillis(), 1)
    }
}
