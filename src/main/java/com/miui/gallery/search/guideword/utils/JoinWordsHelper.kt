/*
 * Builds, splits and displays guide words that join two words with a fixed separator.
 * getShowGuideWordName splits a joined name and maps each part through SearchTextResMapUtil. It
 * then merges the parts with a randomly chosen join word. formatShowWord uses that word as a
 * string resource name with two format arguments, or, when no such resource exists, as literal
 * text between the parts.
 */
package com.miui.gallery.search.guideword.utils

import com.miui.gallery.GalleryApp
import com.miui.gallery.search.utils.SearchTextResMapUtil

class JoinWordsHelper {
    companion object{
        private const val JOIN_STR = "+*#*#+"

        fun joinGuideWord(word1: String, word2: String) : String{
            return word1 + JOIN_STR + word2
        }

        fun splitJoinGuideWord(wordName: String): List<String> {
            // A name without the separator comes back as a one-element list.
            return wordName.split(JOIN_STR)
        }

        fun getShowGuideWordName(originWordName: String, availableJoinWordList: Array<String>?): String {
            if(!originWordName.contains(JOIN_STR)){
                return SearchTextResMapUtil.getMatchOsText(originWordName)
            }

            val joinWord = randomGetJoinWord(availableJoinWordList)
            val split = originWordName.split(JOIN_STR)
            if (split.size != 2) return SearchTextResMapUtil.getMatchOsText(originWordName)
            val matchOsText1 = SearchTextResMapUtil.getMatchOsText(split[0])
            val matchOsText2 = SearchTextResMapUtil.getMatchOsText(split[1])

            return  formatShowWord(joinWord, matchOsText1, matchOsText2)
        }

        fun formatShowWord(joinWord: String,
                           matchOsText1: String,
                           matchOsText2: String): String {
            val identifier = GalleryApp.sGetAndroidContext()
                .resources
                .getIdentifier(
                    joinWord, "string",
                    GalleryApp.sGetAndroidContext().packageName
                )
            // getIdentifier returns 0 when no resource matches. In that case the empty join word
            // from a null or empty list simply concatenates the two texts.
            val joinResult = if(identifier > 0){
                GalleryApp.sGetAndroidContext().getString(identifier,matchOsText1, matchOsText2)
            } else {
                matchOsText1 + joinWord + matchOsText2
            }
            return joinResult
        }

        fun randomGetJoinWord(availableJoinWordList: Array<String>?): String {
            if (availableJoinWordList.isNullOrEmpty()) return ""
            val size = availableJoinWordList.size
            val random: Double = Math.random()
            // Math.random is in [0,1), so the index always stays below size. For example, size 3
            // and random 0.99 give index 2.
            val intValue = (random * size).toInt()
            return availableJoinWordList[intValue]
        }
    }
}
