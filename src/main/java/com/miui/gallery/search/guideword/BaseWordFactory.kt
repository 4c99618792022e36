/*
 * Template for building search guide words. createWords asks the subclass for main words and
 * optional helper words, and skips any combination already stored under the same word type. It
 * then asks canCreateGuideWord, builds the word with createGuideWord, and saves the whole batch at
 * once through onSaveResult into GalleryInfoEntityManager. With no helper words each main word is
 * tried alone; otherwise every main word is tried with every helper word. Availability defaults to
 * devices that are not low-RAM.
 */
package com.miui.gallery.search.guideword

import android.text.TextUtils
import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.logger.DefaultLogger

/**
 * @description:联想词工厂基类
 */
abstract class BaseWordFactory : IWordFactory {

    /**
     * 子类可覆写是否满足联想词组合条件
     */
    override fun isAvailable(): Boolean {
        return !BaseBuildUtil.isLowRamDevice()
    }

    override fun release() {
        // 默认不需要任何操作
    }

    override fun createWords(allGuideWord: List<SearchGuideWord>) {
        val words = getBasicWords()
        val basicWords = words.first
        val secondWords = words.second
        // 前置判断
        val existsGuideWord = getTypeExistWord(allGuideWord)
        val result = ArrayList<SearchGuideWord>()
        // A null or empty helper list selects the single-word path.
        if (secondWords.isNullOrEmpty()) {
            basicWords.forEach{
                if (!hasExist(existsGuideWord, it) && canCreateGuideWord(it)) {
                    createGuideWord(it)?.run {
                        result.add(this)
                    }
                }
            }
        } else {
            basicWords.forEach {
                secondWords.forEach { word ->
                    if (!hasExist(existsGuideWord, it, word) && canCreateGuideWord(it, word)) {
                        createGuideWord(it, word)?.run {
                            result.add(this)
                        }
                    }
                }
            }
        }
        // Nothing is written when no new word was made.
        if (!result.isEmpty()) {
            onSaveResult(result)
        }
    }

    /**
     * 获取基础词列表，供后续组合规则使用。
     * Pair.first() 主词
     * Pair.second() 辅助词
     */
    abstract fun getBasicWords(): Pair<List<String>, List<String>?>

    /**
     * 获取联想词类型
     * 子类必须覆写
     */
    abstract fun getWordType(): String

    /**
     * word1 主词，word2 辅助词
     * 是否可以生成联想词的判断逻辑
     * 子类必须覆写
     */
    abstract fun canCreateGuideWord(word1: String, word2: String? = null): Boolean

    /**
     * word1 主词，word2 辅助词
     * 创建联想词
     */
    abstract fun createGuideWord(word1: String, word2: String = ""): SearchGuideWord

    /**
     * @param originList : 传入的联想类型，为所有已经存在的联想语，避免后续有遗漏的重复词出现。
     * 拿到所有已存在的同类型联想词组合
     */
    fun getTypeExistWord(originList: List<SearchGuideWord>): List<SearchGuideWord> {
        if (originList.isEmpty()) {
            return ArrayList()
        }
        val existsGuideWord = ArrayList<SearchGuideWord>()
        originList.forEach {
            // Words are matched by comparing their wordType string with this factory's type.
            if (TextUtils.equals(it.wordType, getWordType())) {
                existsGuideWord.add(it)
            }
        }
        return existsGuideWord
    }

    /**
     * 组合两个类型值作为联想词类型，第二个为空时只用第一个
     */
    fun createGuideWordType(type1: WordType, type2: WordType?): String {
        if (type2 == null) {
            // For example, types whose values are 3 and 3 give "3,3", and a single type with value
            // 3 gives "3".
            return type1.value.toString()
        }
        return "${type1.value},${type2.value}"
    }

    /**
     * @param existsGuideWord : 同类型的所有已存在联想词
     * @return boolean 是否存在
     */
    fun hasExist(existsGuideWord: List<SearchGuideWord>, word1: String, word2: String? = null): Boolean {
        if (existsGuideWord.isEmpty()) {
            return false
        }
        existsGuideWord.forEach {
            // Every stored word is expected to have a non-null wordName.
            it.wordName!!.let { joinWord ->
                val result = JoinWordsHelper.splitJoinGuideWord(joinWord)
                val size = result.size
                // An empty split is skipped, and the remaining words are still checked.
                if (size <= 0) {
                    return@forEach
                } else if (word2.isNullOrEmpty()) {
                    // In single-word mode only stored names that split into exactly one part can
                    // match.
                    if (size == 1 && TextUtils.equals(word1, result[0])) {
                        return true
                    }
                    return@forEach;
                }
                // The match ignores order, so checking A with B also finds a stored B with A.
                if (TextUtils.equals(word1, result[0]) && TextUtils.equals(word2, result[1]) ||
                        TextUtils.equals(word2, result[0]) && TextUtils.equals(word1, result[1])) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Open so that a subclass can save its results another way.
     */
    open fun onSaveResult(words: List<SearchGuideWord>) {
        DefaultLogger.d(TAG, "onSaveResult: ${getWordType()} create guide size is ${words.size}")
        GalleryInfoEntityManager.getInstance().insert(words)
    }

    companion object {
        private const val TAG = "BaseWordFactory"
    }
}
