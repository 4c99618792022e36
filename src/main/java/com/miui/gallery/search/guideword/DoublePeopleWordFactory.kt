/*
 * Builds guide words that pair two people names when both people appear in at least one common
 * media item. It is enabled when local people support is on. createWords is overridden because the
 * pairs come from the name list itself rather than from a helper list: each unordered pair is
 * tried once. It keeps the base class's filtering against existing words of this type, and it
 * saves the batch the same way.
 */
package com.miui.gallery.search.guideword

import android.text.TextUtils
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.search.guideword.utils.PeopleGuideWordHelper
import com.miui.gallery.search.guideword.utils.WordTypeUtils

class DoublePeopleWordFactory : BaseWordFactory() {

    override fun getWordType(): String {
        return WordTypeUtils.DOUBLE_PEOPLE_TYPE
    }

    override fun isAvailable(): Boolean {
        return FaceAlbumUtil.isLocalPeopleIsEnable()
    }

    override fun getBasicWords(): Pair<List<String>, List<String>?> {
        // 获取所有人物名字
        val allPeopleName = PeopleGuideWordHelper.getAllAvailablePeople()
        return Pair(allPeopleName, null)
    }

    /**
     * 两两人物进行匹配，所以需要重写父类方法
     */
    override fun createWords(allGuideWord: List<SearchGuideWord>) {
        val words = getBasicWords()
        val basicWords = words.first
        if (!basicWords.isNullOrEmpty()) {
            // 两两组合人物名字，生成新组合词
            // 前置判断
            val result = ArrayList<SearchGuideWord>()
            val existsGuideWord = getTypeExistWord(allGuideWord)
            val arraySize = basicWords.size
            // The inner loop starts after i, so names A, B and C give only (A,B), (A,C) and (B,C),
            // which is n(n-1)/2 pairs.
            for (i in 0 until arraySize) {
                for (j in i + 1 until arraySize) {
                    // Because hasExist ignores order, an existing pair B with A also blocks A with
                    // B.
                    if (!hasExist(existsGuideWord, basicWords[i], basicWords[j]) &&
                            canCreateGuideWord(basicWords[i], basicWords[j])) {
                        createGuideWord(basicWords[i], basicWords[j])?.run {
                            result.add(this)
                        }
                    }
                }
            }
            if (!result.isEmpty()) {
                onSaveResult(result)
            }
        }
    }

    override fun canCreateGuideWord(word1: String, word2: String?): Boolean {
        if (word2 == null) {
            return false
        }
        // A name that appears twice in the list would pair with itself, and such a pair is
        // rejected here.
        if (TextUtils.equals(word1, word2)) {
            return false
        }
        // 1.获取第一个人物所有图片
        val firstPeopleMediaList = PeopleGuideWordHelper.getMediaListByPeopleName(word1)
        if (firstPeopleMediaList.isNullOrEmpty()) {
            return false
        }
        // 2.获取第二个人物所有图片
        val secondPeopleMediaList = PeopleGuideWordHelper.getMediaListByPeopleName(word2)
        if (secondPeopleMediaList.isNullOrEmpty()) {
            return false
        }
        // 3.获取两个人物图片的交集
        val mediaIntersectList = ArrayList<String>()
        // retainAll runs on a copy, so the lists returned by the helper are not changed; for
        // example, lists {a,b} and {b,c} leave {b}, which is not empty.
        mediaIntersectList.addAll(firstPeopleMediaList)
        mediaIntersectList.retainAll(secondPeopleMediaList)
        // 4.根据计算结果返回
        return mediaIntersectList.isNotEmpty()
    }

    override fun createGuideWord(word1: String, word2: String): SearchGuideWord {
        // The type string is built from two PEOPLE values, such as "v,v" for a value v.
        return SearchGuideWord(JoinWordsHelper.joinGuideWord(word1, word2), createGuideWordType(WordType.PEOPLE, WordType.PEOPLE),
                1, System.currentTimeMillis(), 1)
    }

    companion object {
        val JOIN_WORDS: Array<String> = arrayOf("search_guide_join_text1")
    }

}
