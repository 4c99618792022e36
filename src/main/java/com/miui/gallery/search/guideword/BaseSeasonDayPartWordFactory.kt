/*
 * Shared base for guide-word factories that pair each season-time word with one fixed second word
 * from the subclass; it is available only on builds that are not international. getBasicWords
 * always returns one second word, so the paired path of BaseWordFactory.createWords is taken. For
 * each season word, TimeGuideWordHelper.queryTimeMedia supplies a list, which is joined with
 * commas into the subclass's SQL. A guide word is made only when the first column of the first row
 * is above zero.
 */
package com.miui.gallery.search.guideword

import android.database.Cursor
import android.text.TextUtils
import ch.qos.logback.core.util.CloseUtil
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.search.guideword.utils.TimeGuideWordHelper
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.logger.DefaultLogger

/**
 * @description:四季晨时与四季晚时联想词工厂
 *              大部分代码都基本一致，复用代码
 */
abstract class BaseSeasonDayPartWordFactory : BaseWordFactory() {

    override fun isAvailable(): Boolean {
        return !BaseBuildUtil.isInternational()
    }

    override fun getBasicWords(): Pair<List<String>, List<String>?> {
        val basicWords = ArrayList<String>()
        // The season words are copied into a new list.
        basicWords.addAll(TimeGuideWordHelper.SEASON_TIME)
        val secondWords = ArrayList<String>()
        secondWords.add(getSecondWord())
        return Pair(basicWords, secondWords);
    }

    override fun canCreateGuideWord(word1: String, word2: String?): Boolean {
        val value = word1
        // An empty list means the word matches nothing, so it is rejected before the database is
        // opened.
        val dayPartList = TimeGuideWordHelper.queryTimeMedia(value)
        if (dayPartList.isEmpty()) {
            return false
        }
        var cursor: Cursor? = null
        try {
            val handler = GalleryDBHelper.getInstance().readableDatabase
            // For example, a list of 3 and 8 becomes the string "3,8" passed to getQuerySQL.
            val filterCondition = TextUtils.join(",", dayPartList)
            cursor = handler.query(getQuerySQL(filterCondition))
            // A result with no rows, or a thrown exception, falls through to false.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) > 0
            }
        } catch (e: Exception) {
            DefaultLogger.w("SeasonMorningWordFactory", "canCreateGuideWord exception $e")
        } finally {
            CloseUtil.closeQuietly(cursor)
        }
        return false
    }

    override fun createGuideWord(word1: String, word2: String): SearchGuideWord {
        // word2 is ignored, and the second word is read again from the subclass.
        val extraWord = getSecondWord()
        return SearchGuideWord(JoinWordsHelper.joinGuideWord(word1, extraWord), getWordType(), 1, System.currentTimeMillis(), 1)
    }

    abstract fun getQuerySQL(filterIdList: String): String

    abstract fun getSecondWord(): String

    companion object {
        val JOIN_WORD = arrayOf("的")
    }
}
